package ipcam;

/**
 * An AAC-LC frame in an ADTS header (stand-ins' own: the AAC a stand-in camera sends and a stand-in
 * encoder writes); its payload is no real AAC.
 */
public final class Adts
{
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	public static byte[] frame(byte[] payload, int sampleRate, int channels)
	{
		int index = 0;
		while (index < SAMPLE_RATES.length - 1 && SAMPLE_RATES[index] != sampleRate)
			index++;
		int length = payload.length + 7;
		byte[] f = new byte[length];
		f[0] = (byte) 0xff;
		f[1] = (byte) 0xf1; // MPEG-4, no CRC
		f[2] = (byte) (1 << 6 | index << 2 | channels >> 2); // AAC LC
		f[3] = (byte) ((channels & 3) << 6 | length >> 11);
		f[4] = (byte) (length >> 3);
		f[5] = (byte) ((length & 7) << 5 | 0x1f);
		f[6] = (byte) 0xfc;
		System.arraycopy(payload, 0, f, 7, payload.length);
		return f;
	}
}
