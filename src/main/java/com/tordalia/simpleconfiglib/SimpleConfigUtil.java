/*
 * Keeps shared program state in public static fields: device text values, a fixed key string, a
 * bit helper, and three nested holders of fixed-size tables and UDP send and receive details.
 * Nothing here is synchronized or reset, so every caller reads and overwrites the same single
 * copy.
 */
package com.tordalia.simpleconfiglib;

import java.net.DatagramSocket;

public class SimpleConfigUtil {

	static public String ssid = new String();
	static public String password = new String();
	static public String hostname = new String();
	static public String serialNumber = new String();
	static public String username = new String();
	static public String macAddress = new String();
	static public String deviceModel = new String();

	static public String deviceKey="57289961";

	/**
	 * Returns an int with only bit base set, e.g. bitFlag(3) = 8; Java keeps the low five bits of
	 * a shift count, so bitFlag(32) gives 1 and bitFlag(31) is negative.
	 */
	static public int bitFlag(int base){
		return 1<<base;
	}

	/**
	 * Every table has 32 rows, so any row index shared across them must stay within 0 to 31.
	 */
	static public class CodecTables{
		static public byte [][] keyTable = new byte [32][6];
		static public byte[]keyBuffer = new byte[32];
		static public byte [][] saltTable = new byte [32][2];
		static public byte [][] nonceTable = new byte [32][4];
		static public String [] keyNames = new String [32];

		static public byte [][] blockTable = new byte [32][64];
		static public String [] blockNames = new String [32];

		static public int index=0;
		/**
		 * The entries start as null, so unboxing one before it is assigned throws
		 * NullPointerException.
		 */
		static public Boolean[] flags = new Boolean[32];
	};

	static public class UdpSessionState{
		static public DatagramSocket socket;
		static public byte[] data;
		static public int length;
		static public String address;
		static public int port;
		static public int offset;
	};

	static public class UdpReceiveState{
		static public DatagramSocket socket;
		/**
		 * This buffer is allocated once at 512 bytes and shared, while packet starts as null.
		 */
		static public byte[] receiveBuffer=new byte[512];
		static public byte[] packet;
		static public int offset;
		static public int port;
		static public String address;
		static public int length;
		static public int retryCount;
	};
}
