package com.tutk.IOTC;

/**
 * Stand-in for the TUTK AV SDK's frame (vendor SDK, not served): the data of one video or audio
 * frame with its 24-byte little-endian header (codec u16@0, flags@2, cam_index@3, onlineNum@4,
 * nByteNum@8, reserve1@12, reserve2@16, timestamp@20; laid out as CParser.FRAMEINFO_t).
 */
public class AVFrame
{
	public static final short MEDIA_CODEC_VIDEO_H264 = 0x4E;
	public static final short MEDIA_CODEC_AUDIO_AAC = 0x88;

	private static final int[] ADTS_SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	public int frmNo;
	public short codec_id;
	public byte flags;
	public int timestamp;
	/** the vendor's stream quality for video: 0 HD, else SD */
	public int reserve2;
	public int videoBitRate;
	public int videoWidth;
	public int videoHeight;
	public byte[] frmData;
	public boolean lost;

	public AVFrame(int frmNo, byte state, byte[] info, byte[] data, int size)
	{
		this.frmNo = frmNo;
		this.lost = state != 0;
		codec_id = Packet.byteArrayToShort_Little(info, 0);
		flags = info[2];
		reserve2 = getReserve2(info);
		timestamp = Packet.byteArrayToInt_Little(info, 20);
		frmData = new byte[size];
		System.arraycopy(data, 0, frmData, 0, size);
		if (codec_id == MEDIA_CODEC_VIDEO_H264)
		{
			// the sizes TutkVideoStream gives each quality
			videoWidth = reserve2 == 0 ? 1280 : 640;
			videoHeight = reserve2 == 0 ? 720 : 480;
		}
	}

	public boolean isKeyFrame()
	{
		return (flags & 1) == 1;
	}

	public boolean isAACCodec()
	{
		return codec_id == MEDIA_CODEC_AUDIO_AAC;
	}

	/**
	 * The sample rate of an AAC frame, read from its ADTS header; 0 when the data has none.
	 */
	public int getSamplerate()
	{
		if (frmData.length < 7 || (frmData[0] & 0xff) != 0xff || (frmData[1] & 0xf0) != 0xf0)
			return 0;
		int index = (frmData[2] >> 2) & 0x0f;
		return index < ADTS_SAMPLE_RATES.length ? ADTS_SAMPLE_RATES[index] : 0;
	}

	public static boolean isKeyFrame(byte[] info)
	{
		return (info[2] & 1) == 1;
	}

	public static int getReserve2(byte[] info)
	{
		return Packet.byteArrayToInt_Little(info, 16);
	}
}
