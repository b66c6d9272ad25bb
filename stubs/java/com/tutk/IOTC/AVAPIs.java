package com.tutk.IOTC;

/**
 * Stand-in for the TUTK AV SDK's Java side (vendor SDK, not served): the native methods the app
 * calls, in library "AVAPIs" (AppImpl loads it). Here stubs/native/AVAPIs.c implements them.
 */
public class AVAPIs
{
	public static native int avInitialize(int maxChannels);

	public static native int avGetAVApiVer();

	public static native void AV_Set_Log_Path(String path, int maxSize);

	public static native int avClientStart2(int sid, String user, String pwd, int timeoutSec, int[] servType, int channel, int[] resend);

	public static native int avClientStart(int sid, String user, String pwd, int timeoutSec, int[] servType, int channel);

	public static native void avClientStop(int avIndex);

	public static native int avSendIOCtrl(int avIndex, int type, byte[] data);

	public static native int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs);

	public static native int avRecvFrameData2(int avIndex, byte[] buf, int maxSize, int[] outSize, int[] expectedSize, byte[] info, int infoMax, int[] outInfoSize, int[] frmNo);

	public static native int avCheckAudioBuf(int avIndex);

	public static native int avRecvAudioData(int avIndex, byte[] buf, int maxSize, byte[] info, int infoMax, int[] frmNo);

	public static native int avSendAudioData(int avIndex, byte[] data, int size, byte[] info, int infoSize);

	public static native int avServStart(int sid, String user, String pwd, int timeoutSec, int servType, int channel);

	public static native void avServStop(int avIndex);

	public static native void avServExit(int sid, int channel);
}
