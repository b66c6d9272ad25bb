package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's session info (vendor SDK, not served), filled by IOTC_Session_Check.
 */
public class St_SInfo
{
	public byte[] RemoteIP = new byte[47];
	public int RemotePort;
	/** 0 P2P, 1 relay, 2 LAN */
	public byte Mode;
	public byte NatType;
	public int IOTCVersion;
}
