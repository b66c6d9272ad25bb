package com.tutk.IOTC;

/**
 * Stand-in for the TUTK SDK's byte-order helpers (vendor SDK, not served).
 */
public class Packet
{
	public static short byteArrayToShort_Little(byte[] b, int off)
	{
		return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
	}

	public static int byteArrayToInt_Little(byte[] b, int off)
	{
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static int byteArrayToInt_Big(byte[] b, int off)
	{
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	public static long byteArrayToLong_Little(byte[] b, int off)
	{
		return (byteArrayToInt_Little(b, off) & 0xffffffffL) | (long) byteArrayToInt_Little(b, off + 4) << 32;
	}

	public static byte[] shortToByteArray_Little(short v)
	{
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static byte[] intToByteArray_Little(int v)
	{
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] longToByteArray_Little(long v)
	{
		byte[] b = new byte[8];
		System.arraycopy(intToByteArray_Little((int) v), 0, b, 0, 4);
		System.arraycopy(intToByteArray_Little((int) (v >> 32)), 0, b, 4, 4);
		return b;
	}
}
