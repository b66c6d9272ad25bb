package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's device found on the LAN (vendor SDK, not served).
 */
public class st_SearchDeviceInfo
{
	public byte[] UID;
	public byte[] IP;
	public int port;
}
