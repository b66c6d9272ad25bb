package shadows;

import android.goscam.media.AACEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ipcam.Adts;

/**
 * Stand-in for the native AAC encoder (goscam-oaace): each PCM frame (16-bit) becomes one ADTS frame
 * at 32 kbit/s whose payload is the PCM thinned out, no real AAC. Its licence check is left to
 * Robolectric (a native in an android.* class: it returns at once).
 */
@Implements(AACEncoder.class)
public class ShadowAACEncoder {

	private static final int BIT_RATE = 32000;

	private int sampleRate;
	private int channels;

	@Implementation
	protected int init(int rate, int channel) {
		if (rate <= 0 || channel < 1 || channel > 2) {
			return -1;
		}
		sampleRate = rate;
		channels = channel;
		return 0;
	}

	@Implementation
	protected byte[] encode(byte[] pcm) {
		if (sampleRate == 0 || pcm == null) {
			return null;
		}
		int samples = pcm.length / 2 / channels;
		byte[] payload = new byte[(int) ((long) BIT_RATE * samples / sampleRate / 8) - 7];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = pcm[(int) ((long) i * pcm.length / payload.length)];
		}
		return Adts.frame(payload, sampleRate, channels);
	}

	@Implementation
	protected int free() {
		sampleRate = 0;
		return 0;
	}
}
