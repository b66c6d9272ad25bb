package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Stand-in for the TUTK AV SDK's ioctrl message definitions with the camera maker's messages
 * (vendor SDK, not served): the request encoders and response parsers the app calls. All fields
 * are little-endian; a message on channel ch starts with that int. The vendor layouts are not in
 * the tree, so these are this stand-in's own, and the stand-in camera (stubs/cloud) writes them.
 */
public class AVIOCTRLDEFs
{
	/** request of the camera's current temperature; its code is not in the tree (the next free one) */
	public static final int IOTYPE_USER_IPCAM_GET_TEMPERATURE_INFO_REQ = 1003;

	/** length of the C strings in the messages below */
	public static final int CSTR_LENGTH = 32;

	public enum ENUM_PTZCMD
	{
		UP((byte) 1), DOWN((byte) 2), LEFT((byte) 3), RIGHT((byte) 6), SET_PRESET((byte) 36), CALL_PRESET((byte) 37);

		public final byte CODE;

		ENUM_PTZCMD(byte code)
		{
			CODE = code;
		}
	}

	static ByteBuffer buffer(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] ints(int... values)
	{
		ByteBuffer b = buffer(values.length * 4);
		for (int v : values)
			b.putInt(v);
		return b.array();
	}

	static ByteBuffer cstr(ByteBuffer b, String s, int length)
	{
		byte[] text = s == null ? new byte[0] : s.getBytes();
		b.put(text, 0, Math.min(text.length, length - 1));
		b.position(b.position() + length - Math.min(text.length, length - 1));
		return b;
	}

	/** reads count ints from data; those past its end read as 0 */
	static int[] readInts(byte[] data, int count)
	{
		int[] v = new int[count];
		for (int i = 0; i < count && data != null && i * 4 + 4 <= data.length; i++)
			v[i] = Packet.byteArrayToInt_Little(data, i * 4);
		return v;
	}

	static String readCString(byte[] data, int offset)
	{
		int end = offset;
		while (end < data.length && end < offset + CSTR_LENGTH && data[end] != 0)
			end++;
		return new String(data, offset, end - offset);
	}

	static byte[] copy(byte[] data, int offset, int length)
	{
		byte[] b = new byte[length];
		if (data != null && data.length > offset)
			System.arraycopy(data, offset, b, 0, Math.min(length, data.length - offset));
		return b;
	}

	// ---- requests --------------------------------------------------------------------------

	public static class SMsgAVIoctrlAVStream { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetAllParamReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetAlarmRingReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlPlayAlarmRingReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetAlarmControlReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetMotionDetectReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetVideoModeReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetTemperatureAlarmParamReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetTemperatureInfoReq { public static byte[] parseContent(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlSetAlarmRingReq { public static byte[] parseContent(int ringIndex) { return ints(ringIndex, 0); } }
	public static class SMsgAVIoctrlSetAlarmControlReq { public static byte[] parseContent(int ch, int enabled) { return ints(ch, enabled); } }
	public static class SMsgAVIoctrlDeviceInfoReq { public static byte[] parseContent() { return ints(0); } }
	public static class SMsgAVIoctrlGetDeviceAuthenticationInfoReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlSetAndriodAlarmMsgReq { public static byte[] gen(int clientType) { return ints(clientType, 0); } }
	public static class SMsgAVIoctrlGetDeviceAbilityReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetPirDetectReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetMonthedEventListReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetRecordFileStopReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetStorageInfoReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlFormatStorageReq { public static byte[] gen(int ch) { return ints(ch, 0); } }
	public static class SMsgAVIoctrlGetWifiReq { public static byte[] gen() { return ints(0); } }
	public static class SMsgAVIoctrlSetMotionDetectReq { public static byte[] gen(int ch, int enabled) { return ints(ch, enabled); } }
	public static class SMsgAVIoctrlSetManualRecordReq { public static byte[] gen(int ch, int record) { return ints(ch, record); } }
	public static class SMsgAVIoctrlSetPirDetectReq { public static byte[] gen(int ch, int enabled) { return ints(ch, enabled); } }

	/** {cmd, speed, 6 reserved bytes} */
	public static class SMsgAVIoctrlPtzCmd
	{
		/**
		 * Only cmd and speed are set here, and the other six bytes stay 0. The TUTK SDK's
		 * parseContent for this message also takes point, limit, aux and channel bytes and writes
		 * them after speed.
		 */
		public static byte[] parseContent(byte cmd, byte speed) { return buffer(8).put(cmd).put(speed).array(); }
	}

	/** {int ch, byte quality, 3 reserved} */
	public static class SMsgAVIoctrlSetStreamCtrlReq
	{
		public static byte[] parseContent(int ch, byte quality) { return buffer(8).putInt(ch).put(quality).array(); }
	}

	/** {int ch, byte mode, 3 reserved} */
	public static class SMsgAVIoctrlSetVideoModeReq
	{
		public static byte[] parseContent(int ch, byte mode) { return buffer(8).putInt(ch).put(mode).array(); }
	}

	public static class SMsgAVIoctrlSetDeviceAuthenticationInfoReq
	{
		public static byte[] gen(String user, String pwd) { return cstr(cstr(buffer(3 * CSTR_LENGTH), user, CSTR_LENGTH), pwd, 2 * CSTR_LENGTH).array(); }
	}

	/** {ssid, password, byte mode, byte enctype, 2 reserved} */
	public static class SMsgAVIoctrlSetWifiReq
	{
		public static byte[] gen(String ssid, String pwd, int mode, int enctype) { return cstr(cstr(buffer(2 * CSTR_LENGTH + 4), ssid, CSTR_LENGTH), pwd, CSTR_LENGTH).put((byte) mode).put((byte) enctype).array(); }
	}

	public static class SMsgAVIoctrlGetDayEventListReq
	{
		public static byte[] gen(String day, int type) { return cstr(buffer(CSTR_LENGTH + 4), day, CSTR_LENGTH).putInt(type).array(); }
	}

	public static class SMsgAVIoctrlGetRecordFileStartReq
	{
		public static byte[] gen(int ch, String event) { return cstr(buffer(4 + CSTR_LENGTH).putInt(ch), event, CSTR_LENGTH).array(); }
	}

	public static class SMsgAVIoctrlDelRecordFileReq
	{
		public static byte[] gen(String event) { return cstr(buffer(CSTR_LENGTH), event, CSTR_LENGTH).array(); }
	}

	/** {int ch, int busy, int count, count packet numbers} */
	public static class SMsgAVIoctrlFileRetransportReq
	{
		public static byte[] gen(int ch, boolean busy, List<Integer> packets)
		{
			int count = packets == null ? 0 : packets.size();
			ByteBuffer b = buffer(12 + 4 * count).putInt(ch).putInt(busy ? 1 : 0).putInt(count);
			for (int i = 0; i < count; i++)
				b.putInt(packets.get(i));
			return b.array();
		}
	}

	/** {int ch, int enabled, double current, double min, double max} */
	public static class SMsgAVIoctrlSetTemperatureAlarmParamReq
	{
		public static byte[] parseContent(int ch, int enabled, double current, double min, double max) { return buffer(32).putInt(ch).putInt(enabled).putDouble(current).putDouble(min).putDouble(max).array(); }
	}

	// ---- responses -------------------------------------------------------------------------

	public static class SMsgAVIoctrlBaseResp
	{
		/** the camera's UID, set by TutkCamera */
		public String uid;
	}

	/** a response that is {int result}, 0 for success */
	public static class SMsgAVIoctrlResultResp extends SMsgAVIoctrlBaseResp
	{
		public int result;

		SMsgAVIoctrlResultResp(byte[] data) { result = readInts(data, 1)[0]; }
	}

	public static class SMsgAVIoctrlSetStreamCtrlResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetStreamCtrlResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetStreamCtrlResp parse(byte[] d) { return new SMsgAVIoctrlSetStreamCtrlResp(d); } }
	public static class SMsgAVIoctrlSetMotionDetectResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetMotionDetectResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetMotionDetectResp parse(byte[] d) { return new SMsgAVIoctrlSetMotionDetectResp(d); } }
	public static class SMsgAVIoctrlSetWifiResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetWifiResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetWifiResp parse(byte[] d) { return new SMsgAVIoctrlSetWifiResp(d); } }
	public static class SMsgAVIoctrlSpeakerProcessResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSpeakerProcessResp(byte[] d) { super(d); } public static SMsgAVIoctrlSpeakerProcessResp parse(byte[] d) { return new SMsgAVIoctrlSpeakerProcessResp(d); } }
	public static class SMsgAVIoctrlSetVideoModeResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetVideoModeResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetVideoModeResp parse(byte[] d) { return new SMsgAVIoctrlSetVideoModeResp(d); } }
	public static class SMsgAVIoctrlSetAlarmControlResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetAlarmControlResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetAlarmControlResp parse(byte[] d) { return new SMsgAVIoctrlSetAlarmControlResp(d); } }
	public static class SMsgAVIoctrlSetAlarmRingResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetAlarmRingResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetAlarmRingResp parse(byte[] d) { return new SMsgAVIoctrlSetAlarmRingResp(d); } }
	public static class SMsgAVIoctrlGetAlarmRingDataResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlGetAlarmRingDataResp(byte[] d) { super(d); } public static SMsgAVIoctrlGetAlarmRingDataResp parse(byte[] d) { return new SMsgAVIoctrlGetAlarmRingDataResp(d); } }
	public static class SMsgAVIoctrlSetAndriodAlarmMsgResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetAndriodAlarmMsgResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetAndriodAlarmMsgResp parse(byte[] d) { return new SMsgAVIoctrlSetAndriodAlarmMsgResp(d); } }
	public static class SMsgAVIoctrlSetDeviceAuthenticationInfoResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetDeviceAuthenticationInfoResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetDeviceAuthenticationInfoResp parse(byte[] d) { return new SMsgAVIoctrlSetDeviceAuthenticationInfoResp(d); } }
	public static class SMsgAVIoctrlGetRecordFileStartResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlGetRecordFileStartResp(byte[] d) { super(d); } public static SMsgAVIoctrlGetRecordFileStartResp parse(byte[] d) { return new SMsgAVIoctrlGetRecordFileStartResp(d); } }
	public static class SMsgAVIoctrlGetRecordFileStopResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlGetRecordFileStopResp(byte[] d) { super(d); } public static SMsgAVIoctrlGetRecordFileStopResp parse(byte[] d) { return new SMsgAVIoctrlGetRecordFileStopResp(d); } }
	public static class SMsgAVIoctrlLockRecordFileResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlLockRecordFileResp(byte[] d) { super(d); } public static SMsgAVIoctrlLockRecordFileResp parse(byte[] d) { return new SMsgAVIoctrlLockRecordFileResp(d); } }
	public static class SMsgAVIoctrlDelRecordFileResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlDelRecordFileResp(byte[] d) { super(d); } public static SMsgAVIoctrlDelRecordFileResp parse(byte[] d) { return new SMsgAVIoctrlDelRecordFileResp(d); } }
	public static class SMsgAVIoctrlSetManualRecordResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetManualRecordResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetManualRecordResp prese(byte[] d) { return new SMsgAVIoctrlSetManualRecordResp(d); } }
	public static class SMsgAVIoctrlFormatStorageResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlFormatStorageResp(byte[] d) { super(d); } public static SMsgAVIoctrlFormatStorageResp parse(byte[] d) { return new SMsgAVIoctrlFormatStorageResp(d); } }
	public static class SMsgAVIoctrlFileRetransportResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlFileRetransportResp(byte[] d) { super(d); } public static SMsgAVIoctrlFileRetransportResp parse(byte[] d) { return new SMsgAVIoctrlFileRetransportResp(d); } }
	public static class SMsgAVIoctrlSetPirDetectResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetPirDetectResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetPirDetectResp parse(byte[] d) { return new SMsgAVIoctrlSetPirDetectResp(d); } }
	public static class SMsgAVIoctrlSetTemperatureAlarmParamResp extends SMsgAVIoctrlResultResp { SMsgAVIoctrlSetTemperatureAlarmParamResp(byte[] d) { super(d); } public static SMsgAVIoctrlSetTemperatureAlarmParamResp parse(byte[] d) { return new SMsgAVIoctrlSetTemperatureAlarmParamResp(d); } }

	// answers whose content the app does not read
	public static class SMsgAVIoctrlGetStreamCtrlResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetStreamCtrlResp parse(byte[] d) { return new SMsgAVIoctrlGetStreamCtrlResp(); } }
	public static class SMsgAVIoctrlGetMotionDetectResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetMotionDetectResp parse(byte[] d) { return new SMsgAVIoctrlGetMotionDetectResp(); } }
	public static class SMsgAVIoctrlDeviceInfoResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlDeviceInfoResp parse(byte[] d) { return new SMsgAVIoctrlDeviceInfoResp(); } }
	public static class SMsgAVIoctrlGetWifiResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetWifiResp parse(byte[] d) { return new SMsgAVIoctrlGetWifiResp(); } }
	public static class SMsgAVIoctrlGetVideoModeResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetVideoModeResp parse(byte[] d) { return new SMsgAVIoctrlGetVideoModeResp(); } }
	public static class SMsgAVIoctrlGetAlarmControlResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetAlarmControlResp parse(byte[] d) { return new SMsgAVIoctrlGetAlarmControlResp(); } }
	public static class SMsgAVIoctrlSendAndriodAlarmMsg extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlSendAndriodAlarmMsg parse(byte[] d) { return new SMsgAVIoctrlSendAndriodAlarmMsg(); } }
	public static class SMsgAVIoctrlGetMonthedEventListResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetMonthedEventListResp parse(byte[] d) { return new SMsgAVIoctrlGetMonthedEventListResp(); } }
	public static class SMsgAVIoctrlGetDayEventListResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetDayEventListResp parse(byte[] d) { return new SMsgAVIoctrlGetDayEventListResp(); } }
	public static class SMsgAVIoctrlGetStorageInfoResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetStorageInfoResp parse(byte[] d) { return new SMsgAVIoctrlGetStorageInfoResp(); } }
	public static class SMsgAVIoctrlGetPirDetectResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetPirDetectResp parse(byte[] d) { return new SMsgAVIoctrlGetPirDetectResp(); } }
	public static class SMsgAVIoctrlGetTemperatureAlarmParamResp extends SMsgAVIoctrlBaseResp { public static SMsgAVIoctrlGetTemperatureAlarmParamResp parse(byte[] d) { return new SMsgAVIoctrlGetTemperatureAlarmParamResp(); } }

	/** {int alarm_ring_no, 4 reserved bytes; reserved[0] is 1 while the ring plays} */
	public static class SMsgAVIoctrlGetAlarmRingResp extends SMsgAVIoctrlBaseResp
	{
		public int alarm_ring_no;
		public byte[] reserved;

		public static SMsgAVIoctrlGetAlarmRingResp parse(byte[] d)
		{
			SMsgAVIoctrlGetAlarmRingResp r = new SMsgAVIoctrlGetAlarmRingResp();
			r.alarm_ring_no = readInts(d, 1)[0];
			r.reserved = copy(d, 4, 4);
			return r;
		}
	}

	/** {int result, 4 reserved bytes; reserved[0] is 1 while the ring plays} */
	public static class SMsgAVIoctrlPlayAlarmRingResp extends SMsgAVIoctrlResultResp
	{
		public byte[] reserved;

		SMsgAVIoctrlPlayAlarmRingResp(byte[] d) { super(d); reserved = copy(d, 4, 4); }

		public static SMsgAVIoctrlPlayAlarmRingResp parse(byte[] d) { return new SMsgAVIoctrlPlayAlarmRingResp(d); }
	}

	/** {user name} */
	public static class SMsgAVIoctrlGetDeviceAuthenticationInfoResp extends SMsgAVIoctrlBaseResp
	{
		public byte[] user_name;

		public static SMsgAVIoctrlGetDeviceAuthenticationInfoResp parse(byte[] d)
		{
			SMsgAVIoctrlGetDeviceAuthenticationInfoResp r = new SMsgAVIoctrlGetDeviceAuthenticationInfoResp();
			r.user_name = copy(d, 0, CSTR_LENGTH);
			return r;
		}
	}

	/** {int video_mirror_mode, int video_quality, then device_id, macaddr, soft_ver, firm_ver, model_num, wifi_ssid} */
	public static class SMsgAVIoctrlGetAllParamResq extends SMsgAVIoctrlBaseResp
	{
		public int video_mirror_mode;
		public int video_quality;
		public String device_id, macaddr, soft_ver, firm_ver, model_num, wifi_ssid;

		public static SMsgAVIoctrlGetAllParamResq parse(byte[] d)
		{
			SMsgAVIoctrlGetAllParamResq r = new SMsgAVIoctrlGetAllParamResq();
			int[] v = readInts(d, 2);
			r.video_mirror_mode = v[0];
			r.video_quality = v[1];
			byte[] s = copy(d, 8, 6 * CSTR_LENGTH);
			r.device_id = readCString(s, 0);
			r.macaddr = readCString(s, CSTR_LENGTH);
			r.soft_ver = readCString(s, 2 * CSTR_LENGTH);
			r.firm_ver = readCString(s, 3 * CSTR_LENGTH);
			r.model_num = readCString(s, 4 * CSTR_LENGTH);
			r.wifi_ssid = readCString(s, 5 * CSTR_LENGTH);
			return r;
		}
	}

	/** seven ints in the order of the fields; a resolution is width << 16 | height */
	public static class SMsgAVIoctrlGetDeviceAbilityResp extends SMsgAVIoctrlBaseResp
	{
		public int pir_flag, ptz_flag, mic_flag, speaker_flag, temperature_flag, resolution_flag, resolution_sub_flag;

		public static SMsgAVIoctrlGetDeviceAbilityResp parse(byte[] d)
		{
			SMsgAVIoctrlGetDeviceAbilityResp r = new SMsgAVIoctrlGetDeviceAbilityResp();
			int[] v = readInts(d, 7);
			r.pir_flag = v[0];
			r.ptz_flag = v[1];
			r.mic_flag = v[2];
			r.speaker_flag = v[3];
			r.temperature_flag = v[4];
			r.resolution_flag = v[5];
			r.resolution_sub_flag = v[6];
			return r;
		}
	}

	/** seventeen ints in the order of the fields; a resolution is width << 16 | height */
	public static class SMsgAVIoctrlGetDeviceAbilityRespV2 extends SMsgAVIoctrlBaseResp
	{
		public int c_device_type, un_resolution_0_flag, un_resolution_1_flag, un_resolution_2_flag, c_encrypted_ic_flag, c_pir_flag,
				c_ptz_flag, c_mic_flag, c_speaker_flag, c_sd_flag, c_temperature_flag, c_timezone_flag, c_night_vison_flag,
				ethernet_flag, c_smart_connect_flag, c_motion_detection_flag, c_record_duration_flag;

		public static SMsgAVIoctrlGetDeviceAbilityRespV2 parse(byte[] d)
		{
			SMsgAVIoctrlGetDeviceAbilityRespV2 r = new SMsgAVIoctrlGetDeviceAbilityRespV2();
			int[] v = readInts(d, 17);
			r.c_device_type = v[0];
			r.un_resolution_0_flag = v[1];
			r.un_resolution_1_flag = v[2];
			r.un_resolution_2_flag = v[3];
			r.c_encrypted_ic_flag = v[4];
			r.c_pir_flag = v[5];
			r.c_ptz_flag = v[6];
			r.c_mic_flag = v[7];
			r.c_speaker_flag = v[8];
			r.c_sd_flag = v[9];
			r.c_temperature_flag = v[10];
			r.c_timezone_flag = v[11];
			r.c_night_vison_flag = v[12];
			r.ethernet_flag = v[13];
			r.c_smart_connect_flag = v[14];
			r.c_motion_detection_flag = v[15];
			r.c_record_duration_flag = v[16];
			return r;
		}
	}
}
