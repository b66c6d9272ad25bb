/*
 * Decodes binary push payloads from the gateway and turns them into NotificationCenter
 * notifications. Both public entry points read the sub-command from byte 1, skip an optional
 * two-byte reply id when a reply is needed, then move a running index through the fields that
 * sub-command defines. parsePushDeviceData also reads a recipe header and a device uuid before it
 * switches. Fixed-size fields are mostly guarded by hasBytes, and a failed check ends parsing with
 * no notification. Strings are read through PacketParser, whose consumed count advances the index,
 * and results reach callers only through the notifications.
 */
package app.gateway;

import android.content.Context;

import app.device.Device;
import app.device.DeviceAttributeNames;
import app.device.DeviceAttributes;
import app.device.DeviceFactory;
import app.manager.NotificationCenter;
import app.timelog.TimeLog;
import app.timelog.TimeLogs;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PushesParser {

	/**
	 * With needReplyOrNot false, the recipe type sits at byte 3. A non-zero type puts the
	 * four-byte recipe id at bytes 4 to 7 and the uuid string at byte 8, while a zero type puts
	 * the uuid at byte 4. Most branches fill the shared nameValues map and send one
	 * DeviceAttributes notification keyed by that uuid.
	 */
	public static void parsePushDeviceData(byte[] payload, ConnectionStatusMessage msg, byte commandType,
                                           Context context, boolean needReplyOrNot) {
		
		// Start past byte 0 and the sub-command byte at 1.
		int index = 2;
		Device device = null;
		if (!hasBytes(payload, 0, 2)) {
			return;
		}
		byte subCommandType = payload[1];

        AppLog.logDebug("PushesParser", "[orin] parsePushDeviceData, payload=" + payload + ",commandType=" + commandType + ",subCommandType=" + subCommandType);

		if(needReplyOrNot) {
			// Skip the two-byte reply id, so every later field shifts by two.
			index += 2;
            AppLog.logDebug("PushesParser", "[orin] parsePushDeviceData, needReply ReplyCMIDLength=2");
		}
		// One more byte is stepped over before the recipe type, which therefore lands at byte 5
		// when a reply id is present.
		index += 1;
        AppLog.logDebug("PushesParser", "[orin] parsePushDeviceData, index=" + index);

		HashMap<String, String> nameValues = new HashMap<String, String>();

		// A recipe id follows only when the recipe type is non-zero.
		if (!hasBytes(payload, index, 1)) {
			return;
		}
		byte recipeType = payload[index++];
		int recipeID = 0;
		if (recipeType != 0) {
			if (!hasBytes(payload, index, 4)) {
				return;
			}
			recipeID = PacketParser.readInt(payload, index);
			index += 4;
		}

		PacketParser.StringResult uuid = PacketParser.readString(payload, index);
		index += uuid.consumed;

        AppLog.logDebug("PushesParser", "[orin] parsePushDeviceData, uuid=" + uuid.text);

		// Once the uuid is consumed, index points at the sub-command's own fields.
		switch (subCommandType) {
		case -15:
			// Two bytes are checked for the type and status, and the device name string follows
			// them.
			if (!hasBytes(payload, index, 2)) {
				return;
			}
			byte dType = payload[index++]; // deviceTypeID
            byte deviceStatus = payload[index++];
			PacketParser.StringResult deviceName = PacketParser.readString(payload, index);
            AppLog.logDebug("PushesParser", "parsePushDeviceData, SUB_DEVICE_MANAGEMENT type=" + dType + ", status=" + deviceStatus);
			// Status 2 and status 4 each build a full Device from the type byte and announce it as
			// found or bound. Any other status is reported only as the raw number under the
			// attribute name for code 0.
			if (2 == deviceStatus){
				device = DeviceFactory.createDevice(dType);
				device.setDeviceId(uuid.text);
				device.setDeviceName(deviceName.text);
				device.setDeviceStatus(deviceStatus);
                device.setOnline(true);
                device.setRecipeType(recipeType);
				device.setRecipeId(recipeID);
				NotificationCenter.getInstance(context).notifyDeviceFound(device);
			}else if(4 == deviceStatus){
				device = DeviceFactory.createDevice(dType);
				device.setDeviceId(uuid.text);
				device.setDeviceName(deviceName.text);
				device.setDeviceStatus(deviceStatus);
                device.setOnline(true);
                device.setRecipeType(recipeType);
				device.setRecipeId(recipeID);
				NotificationCenter.getInstance(context).notifyDeviceBound(device);
			}else {
				nameValues.put(DeviceAttributeNames.getAttrName((byte) 0), String.valueOf(deviceStatus));
				DeviceAttributes attributes = new DeviceAttributes(uuid.text, nameValues);
				NotificationCenter.getInstance(context).notifyDeviceState(attributes);

			}
			break;
		case 33:
			// Four bytes are checked for the integer version. The two strings follow back to back,
			// so the second starts where the first one's consumed count ends.
			if (!hasBytes(payload, index, 4)) {
				return;
			}
			int gwVersion = PacketParser.readInt(payload, index);
			index += 4;

			PacketParser.StringResult dwVersion = PacketParser.readString(payload, index);
			index += dwVersion.consumed;
			PacketParser.StringResult spiffsVersion = PacketParser.readString(payload, index);

			// All three values share one map, so they arrive in a single state notification.
			nameValues.put(DeviceAttributeNames.getAttrName((byte) -17), String.valueOf(gwVersion));
			nameValues.put(DeviceAttributeNames.getAttrName((byte) -18), dwVersion.text);
			nameValues.put(DeviceAttributeNames.getAttrName((byte) -19), spiffsVersion.text);

			DeviceAttributes attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
		case 10:
		case 11:
		case -127:
			if (!hasBytes(payload, index, 1)) {
				return;
			}
			// Only the lowest bit counts, so 0x03 gives true and 0x02 gives false.
			boolean itemValue = (payload[index] & 1) == 1;
			// The sub-command itself selects the attribute name, so this one branch serves all
			// eight codes.
			nameValues.put(DeviceAttributeNames.getAttrName(subCommandType), String.valueOf(itemValue));
			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;

		case 8:
			if (!hasBytes(payload, index, 1)) {
				return;
			}
			// Read unsigned, capped at 200, then halved in float arithmetic, so 201 gives 100.0
			// and 7 gives 3.5.
			int voltage = payload[index] & 0xFF;
			voltage = voltage > 200 ? 200 : voltage;
			float voltage2 = voltage/2f;
			nameValues.put(DeviceAttributeNames.getAttrName(subCommandType), String.valueOf(voltage2));

			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		case 7:
			if (!hasBytes(payload, index, 2)) {
				return;
			}
			int attrValue = PacketParser.readShort(payload, index);
			// The two-byte value is stored as its decimal string.
			nameValues.put(DeviceAttributeNames.getAttrName(subCommandType), String.valueOf(attrValue));

			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		case 4:
		case 5:
		case 12:
			if (!hasBytes(payload, index, 1)) {
				return;
			}
			// The byte is read as signed, so 0xFF is reported as -1 and 0x7F as 127.
			int value = payload[index];

			nameValues.put(DeviceAttributeNames.getAttrName(subCommandType), String.valueOf(value));
			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		case 19:
		case 20:
		case 21:
		case 22:
			if (!hasBytes(payload, index, 4)) {
				return;
			}
			// This reuses the int declared in the previous case, and the four-byte value is
			// reported as its decimal string.
			value = PacketParser.readInt(payload, index);
			nameValues.put(DeviceAttributeNames.getAttrName(subCommandType), String.valueOf(value));

			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		default:
			// Unknown attributes are still notified, with an empty map.
			attributes = new DeviceAttributes(uuid.text, nameValues);
			NotificationCenter.getInstance(context).notifyDeviceState(attributes);
			break;
		}
	}

	public static void parsePushAppData(byte[] payload, ConnectionStatusMessage msg, byte commandType, Context context, boolean needReplyOrNot) {

		// Only the two header bytes are checked before dispatch.
		if (!hasBytes(payload, 0, 2)) {
			return;
		}
		byte subCommandType = payload[1];
		AppLog.logDebug("PushesParser", "parsePushAppData subCommandType="+subCommandType);
		// The header layout matches device data, so sub-command fields begin at byte 3, or at byte
		// 5 with a reply id.
		int index = 2;
		index += needReplyOrNot ? 2 : 0;
		index += 1; // skip the recipe type byte
		

		// Sub-commands not listed here produce no notification. Only -25 is handed the connection
		// message, and -31 is notified by its code alone without reading any payload.
		switch (subCommandType) {
		case -23:
			parseCameraImageTaken(payload, index, context);
			
			break;
		case -24:
			parseCustomMessage(payload, index, context);
			
			break;
		case -30:
			parseDeviceListPush(payload, index, context);
			


            break;
		case -29:
            parseTimePush(payload, index, context);
			break;
		case -28:
            parseSensorStatusPush(payload, index, context);
			break;
		case -26:
			parseAlarmPush(payload, index, context);
			break;
		case -25:
			CommandEngine.parseBroadcastCommand(context, msg, payload, index);
			break;
		case -27:
			parseGatewaySetupDonePush(payload, index, context);
                break;
            case -31:
                NotificationCenter.getInstance(context).notifyCommonSubCommand(subCommandType);
                break;
		}
		
	}
	/**
	 * Reads four strings in order: gateway uuid, camera uuid, image key and image url. Each starts
	 * where the previous one ends.
	 */
	private static void parseCameraImageTaken(byte[] payload, int index, Context context) {
		AppLog.logDebug("PushesParser","parseCameraImageTaken");
		PacketParser.StringResult gatewayUuid = PacketParser.readString(payload, index);
		index += gatewayUuid.consumed;
		AppLog.logDebug("PushesParser", "parseCameraImageTaken gatewayUuid=" + gatewayUuid.text);
		PacketParser.StringResult cameraUuid = PacketParser.readString(payload, index);
		index += cameraUuid.consumed;
		AppLog.logDebug("PushesParser", "parseCameraImageTaken cameraUuid=" + cameraUuid.text);
		PacketParser.StringResult imageRef = PacketParser.readString(payload, index);
		index += imageRef.consumed;
		AppLog.logDebug("PushesParser", "parseCameraImageTaken imageKey=" + imageRef.text);
		PacketParser.StringResult imageUrl = PacketParser.readString(payload, index);
		AppLog.logDebug("PushesParser", "parseCameraImageTaken imageUrl=" + imageUrl.text);
		// The timestamp does not come from the payload. It is the local clock in whole seconds at
		// parse time.
		long timestamp = System.currentTimeMillis()/1000;
		CameraImage cameraImage = new CameraImage(gatewayUuid.text, cameraUuid.text, imageRef.text,
						imageUrl.text, timestamp);
		NotificationCenter.getInstance(context).notifyCommonCameraImage(cameraImage);
	}

	private static void parseCustomMessage(byte[] payload, int index, Context context) {
		
		PacketParser.StringResult msg = PacketParser.readString(payload, index);
		AppLog.logDebug("PushesParser", "parseCustomMessage msg="+msg.text);
	}

	/**
	 * Reads the gateway uuid, then one profile right after it. That single profile is wrapped in a
	 * one-element list for a time-log notification under code -30.
	 */
	private static void parseDeviceListPush(byte[] payload, int index, Context context) {
		PacketParser.StringResult gatewayUuid = PacketParser.readString(payload, index);
		index += gatewayUuid.consumed;
		PacketParser.ProfileResult profileChange = PacketParser.readProfile(payload, index);
		ArrayList<TimeLog> timeLogs = new ArrayList<TimeLog>();
		timeLogs.add(profileChange.profile);
		TimeLogs logs = new TimeLogs(gatewayUuid.text, timeLogs);
		NotificationCenter.getInstance(context).notifyTimeLog((byte) -30, logs);
	}


    /**
     * After the gateway uuid, four bytes are read as a long timestamp. If fewer than four remain,
     * nothing is notified.
     */
    private static void parseTimePush(byte[] payload, int index, Context context) {
        PacketParser.StringResult gatewayUuid = PacketParser.readString(payload, index);
        index += gatewayUuid.consumed;
        if (!hasBytes(payload, index, 4)) {
            return;
        }
        long timestamp = PacketParser.readIntAsLong(payload, index);

        TimeLogs logs = new TimeLogs(timestamp, gatewayUuid.text);
        NotificationCenter.getInstance(context).notifyTimeLog((byte) -29, logs);
    }

    private static void parseSensorStatusPush(byte[] payload, int index, Context context) {

        // Eleven bytes cover the fixed record: type 1, status 1, last online time 4, last
        // activation time 4 and network status 1.
        if (!hasBytes(payload, index, 11)) {
            return;
        }
        byte deviceType = payload[index++];
        byte status = payload[index++];
        long lastOnlineTime = PacketParser.readIntAsLong(payload, index);
        index += 4;
        long lastActivationTime = PacketParser.readIntAsLong(payload, index);
        index += 4;
        byte networkStatus = payload[index];

        // Both times are narrowed back to int for PhoneState.
        PhoneState statusEvent = new PhoneState(deviceType, status,
                (int) lastOnlineTime, (int) lastActivationTime, networkStatus);

        NotificationCenter.getInstance(context).notifyCommon((byte) -28, statusEvent);
    }

    /**
     * Reads only the gateway uuid string at the offset and passes its text on.
     */
    private static void parseGatewaySetupDonePush(byte[] payload, int offset, Context context) {
        int i = offset;
        AppLog.logDebug("PushesParser", "parseGatewaySetupDonePush offset="+offset);
        PacketParser.StringResult gwUuidParsed = PacketParser.readString(payload, i);
        AppLog.logDebug("PushesParser", "parseGatewaySetupDonePush gwUuidParsed.text="+gwUuidParsed.text);
        NotificationCenter.getInstance(context).notifyGatewaySetupDone(gwUuidParsed.text);
    }

    private static void parseAlarmPush(byte[] payload, int offset, Context context) {
        int i = offset;

        // Five bytes cover the four-byte timestamp and the sensor info byte, and the sensor and
        // alarm strings follow them.
        if (!hasBytes(payload, i, 5)) {
            return;
        }
        long timestamp = PacketParser.readIntAsLong(payload, i);
        i += 4;

        byte sensorInfo = payload[i++];

        PacketParser.StringResult sensor = PacketParser.readString(payload, i);
        i += sensor.consumed;

        PacketParser.StringResult alarm = PacketParser.readString(payload, i);

        // The alarm fields are packaged as a GatewayUpdateVersion and sent through
        // notifyGatewayReadyForUpdate.
        GatewayUpdateVersion ev = new GatewayUpdateVersion(timestamp, sensorInfo, sensor.text, alarm.text);

        NotificationCenter.getInstance(context).notifyGatewayReadyForUpdate(ev);
    }

    /**
     * True only for a non-null array with count bytes available from index. For a 6-byte payload,
     * index 2 with count 4 passes and index 3 fails, and a negative index always fails.
     */
    private static boolean hasBytes(byte[] payload, int index, int count) {
        return payload != null && index >= 0 && index <= payload.length - count;
    }
}
