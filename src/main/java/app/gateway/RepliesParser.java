/*
 * Decodes reply packets from the gateway and passes the decoded data to the callback registered
 * for the command. parseReply reads a two-byte command id and a result byte, gets the callback and
 * command type from CommandEngine, and reports non-zero results as errors. Otherwise dispatchReply
 * picks a parse method by command type. Each parse method walks the body with a running offset,
 * advancing it by the bytes each PacketParser read consumed, and wraps the decoded data in a
 * ReplyResult with type 0. The static maps recipeIds, deviceUuids, cameraImageUuids and
 * managedFamilies are keyed by command id: the matching put method must run before the reply
 * arrives, and the reply handler removes the entry.
 */
package app.gateway;

import android.content.Context;

import app.device.Device;
import app.device.DeviceFactory;
import app.manager.ResultCallback;
import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;
import app.timelog.TimeLog;
import app.timelog.TimeLogs;
import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.ByteUtils;
import com.obvetec.scsdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RepliesParser {
    private final static Map<String, Boolean> flags = new HashMap();

    /**
     * Maps a command id to the recipe id of a pending request. parseManageRecipeReply treats a hit
     * as a bare acknowledgement and removes the entry.
     */
    private final static Map<String, Integer> recipeIds = new HashMap<>();
    /**
     * Maps a command id to the device uuid of a pending delete-device request.
     * parseDeleteDeviceReply fails with error 60 when no entry exists.
     */
    private static Map<String , String> deviceUuids = new HashMap<>();
    /**
     * Maps a command id to the camera image uuid of a pending delete request. The entry is
     * consumed by parseDeleteCameraImageReply.
     */
    private static Map <String , String> cameraImageUuids = new HashMap<>();

    /**
     * Maps a command id to a pending family request. The entry is consumed by
     * parseManageFamilyReply.
     */
    private static Map <String , FamilyEntry> managedFamilies = new HashMap<>();

    public RepliesParser() {
    }

    /**
     * Record stored for each pending family request by putManagedFamily. parseManageFamilyReply
     * only checks whether one exists for the command id and does not read its fields.
     */
    public static class FamilyEntry {
        String id ;
        String nickname ;
        byte memberType ;
    }



    /**
     * Entry point for one reply packet. Bytes 0 and 1 form the command id, byte 2 is the result
     * code and the body starts at byte 3. The command id is the two-byte value at offset 0 turned
     * into a decimal string, and it must match the key the command was registered under in
     * CommandEngine for a callback and type to be found.
     */
    public static void parseReply(Context context,
                                  ConnectionStatusMessage csm,
                                  byte payload[])
    {
        // A reply needs the two id bytes plus the result byte. Shorter or null payloads are logged
        // and dropped without notifying any callback.
        if (payload == null || payload.length < 3) {
            AppLog.logError("RepliesParser","parseReply payload too short");
            return;
        }
        byte commandKey[] = new byte[2];
        commandKey[0] = payload[0];
        commandKey[1] = payload[1];
        String commandId =  String.valueOf(PacketParser.readShort(payload, 0)) ;
        // 回调
        ResultCallback<ReplyResult> callback = CommandEngine.getReplyCallback(commandId);
        logDebug("parse callback=" + callback);

        // The stored command type is removed before the result is checked, so an error reply
        // clears it as well. A second reply with the same id no longer finds the type it had.
        byte cmdType = CommandEngine.getCommandType(commandId);
        CommandEngine.removeCommandType(commandId);

        int offset = 3;
        byte result = payload[2];
        // A non-zero result byte ends parsing here. The body is not read, and the callback
        // receives the code along with its name from ResultCodeNames.
        if (result != 0) {

            if (callback != null)
                callback.onError(result, ResultCodeNames.getCodeName(result));

            return;
        }

        AppLog.logInfo("RepliesParser","parse subCommandType="+cmdType);

        // Parse methods index the payload both directly and through PacketParser. An
        // IndexOutOfBoundsException caused by a truncated body is caught here, and
        // ArrayIndexOutOfBoundsException is a subclass of it. The callback then receives error 60
        // instead of the exception reaching the caller.
        try {
            dispatchReply(cmdType, payload, offset, callback, context, commandId, result);
        } catch (IndexOutOfBoundsException e) {
            AppLog.logError("RepliesParser","parseReply malformed payload commandId="+commandId);
            if (callback != null)
                callback.onError(60,"parseReply Error");
        }
    }

    /**
     * Selects the parse method for the command type. result is always 0 here because parseReply
     * returns on any other value. A type with no case leaves the switch without calling the
     * callback at all.
     */
    private static void dispatchReply(byte cmdType, byte[] payload, int offset,
                                      ResultCallback<ReplyResult> callback, Context context,
                                      String commandId, byte result)
    {
        switch (cmdType) {
            case -108:
            case -107:
                parseRecipeMap(cmdType, payload, offset, callback, context);
                break;

            case -110:
            case -109:
                parseDeviceStatusList(cmdType, payload, offset, callback, context);
                break;

            // This type either acknowledges a pending recipe request or carries one recipe;
            // parseManageRecipeReply decides which from recipeIds.
            case -56:
                parseManageRecipeReply(payload, offset, callback, context , commandId);
                break;

            // The reply body is not read; success depends on a pending entry in deviceUuids.
            case -48:
                parseDeleteDeviceReply(callback, context , commandId);
                break;

            // Replies that carry nothing beyond the result code
            case -63:
            case -62:
            case -60:
            case -59:
            case -57:
            case -54:
            case -52:
            case -51:
            case -50:
            case -46:
            case -45:
            case -44:
            case -43:
            case -42:
            case -41:
            case -40:
            case -37:
            case -36:
                // For these types the result byte alone means success, and any body bytes are
                // ignored.
                if (callback != null)
                    callback.onSuccess(new ReplyResult(result));

                break;

            // Like the delete replies, this depends on a pending entry stored under the command id
            // and not on the body.
            case -53:
                parseManageFamilyReply(callback, context , commandId);
                break;

            case -96:
                parseUserInfoQuery(payload, offset, callback, context);
                break;

            case -106:
                parseSubAccountQuery(payload, offset, callback, context);
                break;

            case -105:
                parseProtocolQuery(payload, offset, callback, context);
                break;

            // The protocol check reply carries an extra count byte before its string map, unlike
            // -105.
            case 0:
                parseProtocolCheckReply(payload, offset, callback, context);
                break;

            case -111:
                parseDeviceGroupQuery(payload, offset, callback, context);
                break;

            case -103:
                parseInfoList(payload, offset, callback, context);
                break;

            case -104:
                parseRecipeListQuery(payload, offset, callback, context);
                break;

            case -102:
                parsePhoneStateQuery(payload, offset, callback, context);
                break;

            case -97:
                parseCurrentSceneQuery(payload, offset, callback, context);
                break;

            case -100:
                parseSubAccountQueryAlternate(payload, offset, callback, context);
                break;

            case -99:
                parseLogNumberQuery(payload, offset, callback, context);
                break;

            case -98:
                parseGatewayVersionQuery(payload, offset, callback, context);
                break;
            case -95:
                parseCameraImagesList(payload, offset, callback, context);
                break;

            case -61:
                parseStringReply(payload, offset, callback, context);
                break;

            case -39:
                parseDeleteCameraImageReply(callback, context ,commandId);
                break;
        }
    }

    /**
     * Body layout: a 4-byte total image count, then a 4-byte count of images in this reply. Each
     * image then has an 8-byte upload time and two strings read by PacketParser.readString, the
     * key first and then the URL. With the body starting at offset 3, the first image begins at
     * offset 11.
     */
    private static void parseCameraImagesList(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseCameraImagesListQuery payload=" + Utils.toHexString(payload));

        long totalImages = PacketParser.readIntAsLong(payload, offset); offset += 4;
        logDebug( "parseCameraImagesListQuery totalImageCount=" + totalImages);

        long imageCount = PacketParser.readIntAsLong(payload, offset); offset += 4;
        logDebug( "parseCameraImagesListQuery returnedImageCount=" + imageCount);

        ImageBatch imageBatch = new ImageBatch(totalImages, imageCount, new ArrayList());

        // The loop runs on the returned count, not the total. A reply carrying part of a larger
        // set yields imageCount entries, while totalImages keeps the overall number.
        for (int index = 0; index < imageCount; ++index) {

            long uploadTime = PacketParser.readLong(payload, offset); offset += 8;

            PacketParser.StringResult imageKeyParsed = PacketParser.readString(payload, offset);
            offset += imageKeyParsed.consumed;
            logDebug( "parseCameraImagesListQuery imageKeyParsed=" + imageKeyParsed.text);

            PacketParser.StringResult imageUrlParsed = PacketParser.readString(payload, offset);
            offset += imageUrlParsed.consumed;
            logDebug("parseCameraImagesListQuery imageUrlParsed=" + imageUrlParsed.text);

            // The reply carries only time, key and URL, so the first two CameraImage constructor
            // arguments are passed as empty strings.
            imageBatch.addImage(new CameraImage("", "", imageKeyParsed.text, imageUrlParsed.text, uploadTime));
        }

        if (callback != null) {
            ReplyResult cameraImagesParsed = new ReplyResult((byte) 0);
            cameraImagesParsed.setCameraImages(imageBatch);
            callback.onSuccess(cameraImagesParsed);
        }
    }

    /**
     * Body layout: a 4-byte gateway code, a version string, a type string, a 4-byte timestamp,
     * then a description string. For example, with a 5-byte version string and a 3-byte type
     * string, the timestamp starts at 3 + 4 + 5 + 3 = 15.
     */
    private static void parseGatewayVersionQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {

        logDebug( "parseGatewayVersionQueryReply payload=" + Utils.toHexString(payload));

        long gatewayCode = PacketParser.readIntAsLong(payload, offset);
        offset += 4;

        PacketParser.StringResult versionParsed = PacketParser.readString(payload, offset);
        offset += versionParsed.consumed;

        PacketParser.StringResult typeParsed = PacketParser.readString(payload, offset);
        offset += typeParsed.consumed;

        long timestamp = PacketParser.readIntAsLong(payload, offset);
        offset += 4;

        // The description is the last field, so the offset is not advanced after it.
        PacketParser.StringResult descriptionParsed = PacketParser.readString(payload, offset);

        if (callback != null) {
            GatewayInfo gatewayInfo = new GatewayInfo(
                    gatewayCode,
                    versionParsed.text,
                    typeParsed.text,
                    timestamp,
                    descriptionParsed.text);

            ReplyResult versionReply = new ReplyResult((byte) 0);
            versionReply.setGatewayVersion(gatewayInfo);
            callback.onSuccess(versionReply);
        }
    }

    /**
     * The body is a single 4-byte count. It is returned through setRecipeList inside a TimeLogs
     * that holds only the count and no log entries.
     */
    private static void parseLogNumberQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseLogNumberQuery payload=" + Utils.toHexString(payload));

        long totalCount = PacketParser.readIntAsLong(payload, offset);

        if (callback!=null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            TimeLogs report = new TimeLogs(); report.setCount(totalCount);
            reply.setRecipeList(report);
            callback.onSuccess(reply);
        }
    }

    /**
     * Body layout: one unsigned count byte (0 to 255). Each entry then has a one-byte account
     * type, a name string and an id string. This differs from parseSubAccountQuery only by that
     * leading type byte, which selects the three-argument DeviceIdentity constructor.
     */
    private static void parseSubAccountQueryAlternate(byte[] payload, int startOffset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseSubAccountQueryAlternateReply payload=" + Utils.toHexString(payload));

        int deviceCount = ByteUtils.unsignedByteToInt(payload[startOffset]);
        logDebug( "parseSubAccountQueryAlternateReply count" +  deviceCount);
        int offset = startOffset + 1;

        ArrayList<DeviceIdentity> familyMembers = new ArrayList();

        for (int index = 0; index < deviceCount; ++index) {

            byte accountType = payload[offset];
            offset += 1;

            PacketParser.StringResult registeredNameParsed = PacketParser.readString(payload, offset);
            offset += registeredNameParsed.consumed;

            PacketParser.StringResult uniqueIdParsed = PacketParser.readString(payload, offset);
            offset += uniqueIdParsed.consumed;

            DeviceIdentity subDevice = new DeviceIdentity(
                    registeredNameParsed.text,
                    uniqueIdParsed.text,
                    accountType);
            familyMembers.add(subDevice);
        }
        logDebug( "parseSubAccountQueryAlternateReply subAccounts.size()" + familyMembers.size());
        if (callback != null) {
            ReplyResult subAccounts = new ReplyResult((byte) 0);
            subAccounts.setSubAccounts(familyMembers);
            callback.onSuccess(subAccounts);
        }
    }

    // 查询子设备
    private static void parseSubAccountQuery(byte[] payload, int startOffset, ResultCallback<ReplyResult> callback, Context context) {

        // One unsigned count byte (0 to 255) comes first. Each member then has a name string
        // followed by an id string, with no type byte, so DeviceIdentity is built with the
        // two-argument constructor. A count of 0 still produces a success with an empty list.
        int familyMemberCount = ByteUtils.unsignedByteToInt(payload[startOffset]);

        ArrayList<DeviceIdentity> familyMembers = new ArrayList();

        int offset = startOffset + 1;

        logDebug( "parseSubAccountQueryReply count=" +  familyMemberCount);

        for (int index = 0; index < familyMemberCount; ++index) {

            PacketParser.StringResult registeredNameParsed = PacketParser.readString(payload, offset);
            offset += registeredNameParsed.consumed;

            PacketParser.StringResult uniqueIdParsed = PacketParser.readString(payload, offset);
            offset += uniqueIdParsed.consumed;

            DeviceIdentity subAccount = new DeviceIdentity(registeredNameParsed.text, uniqueIdParsed.text);
            familyMembers.add(subAccount);
        }

        logDebug( "parseSubAccountQueryReply familyMembers.size()=" + familyMembers.size());
        if (callback != null) {
            ReplyResult subAccounts = new ReplyResult((byte) 0);
            subAccounts.setSubAccounts(familyMembers);
            callback.onSuccess(subAccounts);
        }
    }

    // 添加类事件类
    private static void parseManageFamilyReply(ResultCallback<ReplyResult> callback, Context context, String commandId) {
        logDebug( "parseManageFamilyReply" );

        // The payload is not read. Success depends only on an entry stored by putManagedFamily
        // under the same command id. The entry is removed on success, so it is consumed once.
        // Without an entry, error 60 is sent, and the error is logged only when a callback exists.
        FamilyEntry familyEntry = getManagedFamily(commandId);
        if (familyEntry != null) {
            RepliesParser.removeManagedFamily(commandId);
            if (callback != null)
                callback.onSuccess(new ReplyResult((byte) 0));
            return;
        }

        if (callback != null) {
            AppLog.logError("RepliesParser","parseManageFamilyReply getManagedFamily is null commandId="+commandId);
            callback.onError(60,"parseManageFamilyReply Error");
        }
    }

    private static void parseDeleteDeviceReply(
        ResultCallback<ReplyResult> callback, Context context , String commandId)
    {

        logDebug("parseDeleteDeviceReply");

        // Same pending-entry pattern as the family reply, using deviceUuids filled by
        // putDeviceUuid. A reply to a delete command that was never registered is reported as
        // error 60.
        String uuid = getDeviceUuid(commandId);
        logDebug("parseDeleteDeviceReply getDeletedDevice uuid="+uuid);
        if (uuid != null) {
            RepliesParser.removeDeviceUuid(commandId);
            logDebug("parseDeleteDeviceReply callback=" + callback);
            if (callback != null)
                callback.onSuccess(new ReplyResult((byte) 0));

            return;
        }

        if (callback != null) {
            AppLog.logError("RepliesParser","parseDeleteDeviceReply getDeletedDevice is null commandId="+commandId);
            callback.onError(60,"parseDeleteDeviceReply Error");
        }
    }

    private static void parseDeleteCameraImageReply(ResultCallback<ReplyResult> callback, Context context , String commandId)
    {

        logDebug("parseDeleteCameraImageReply");

        // Same pending-entry pattern, using cameraImageUuids filled by putCameraImageUuid. The
        // entry is removed on success, so it answers only one reply.
        String cameraUuid = getCameraImageUuid(commandId);
        logDebug("parseDeleteCameraImageReply getDeletedCameraImage cameraUuid="+cameraUuid);
        if (cameraUuid != null) {
            RepliesParser.removeCameraImageUuid(commandId);
            logDebug("parseDeleteCameraImageReply callback=" + callback);
            if (callback != null)
                callback.onSuccess(new ReplyResult((byte) 0));

            return;
        }

        if (callback != null) {
            AppLog.logError("RepliesParser","parseDeleteCameraImageReply getDeletedCameraImage is null commandId="+commandId);
            callback.onError(60,"parseDeleteCameraImageReply Error");
        }
    }

    // 查询手机状态
    private static void parsePhoneStateQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parsePhoneStateQueryReply payload=" + Utils.toHexString(payload));
        // The body is two bytes, phone state then vibration. The remaining three PhoneState fields
        // are passed as -1 because this reply does not carry them.
        byte phoneState = payload[offset];
        byte vibration = payload[offset + 1];

        if (callback != null) {
            PhoneState phoneStateParsed = new PhoneState(phoneState, vibration, -1, -1, (byte)-1);
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setPhoneState(phoneStateParsed);
            callback.onSuccess(reply);
        }
    }

    private static void parseCurrentSceneQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseCurrentSceneQueryReply payload=" + Utils.toHexString(payload));

        // The body is a single byte holding the current scene id, stored signed as read.
        byte sceneId = payload[offset];
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setSceneId(sceneId);
            callback.onSuccess(reply);
        }
    }

    private static void parseUserInfoQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseUserInfoQueryReply payload=" + Utils.toHexString(payload));

        // The body is three strings in order: user name, nick name, then image. The last one ends
        // the body, so the offset is not advanced after it.
        PacketParser.StringResult userNameParsed = PacketParser.readString(payload, offset);
        offset += userNameParsed.consumed;

        PacketParser.StringResult nickNameParsed = PacketParser.readString(payload, offset);
        offset += nickNameParsed.consumed;

        PacketParser.StringResult imageParsed = PacketParser.readString(payload, offset);
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setUserInfo(new UserInfo(userNameParsed.text, nickNameParsed.text, imageParsed.text));
            callback.onSuccess(reply);
        }
    }

    private static void parseInfoList(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        // The body is a 4-byte item count followed by that many components read by
        // PacketParser.readComponent. Each component advances the offset by its own consumed
        // length.
        long totalCount = PacketParser.readIntAsLong(payload, offset);
        offset += 4;

        ArrayList<RecommendedRecipe> items = new ArrayList();
        for (int index = 0; index < totalCount; ++index) {

            PacketParser.ComponentResult informationParsed = PacketParser.readComponent(payload, offset);
            offset += informationParsed.consumed;

            items.add(informationParsed.component);
        }

        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setItems(items);
            callback.onSuccess(reply);
        }
    }

    private static void parseRecipeListQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        // The body starts with a 4-byte total count and a 4-byte count of entries in this reply.
        // Only the second count drives the loop, so the list may hold fewer logs than the total.
        long totalCount = PacketParser.readIntAsLong(payload, offset);
        offset += 4;

        long logsCount = PacketParser.readIntAsLong(payload, offset);
        offset += 4;

        TimeLogs recipeList = new TimeLogs(totalCount, logsCount, new ArrayList<TimeLog>());

        for (int index = 0; index < logsCount; ++index) {

            PacketParser.ProfileResult recipeParsed = PacketParser.readProfile(payload, offset);
            offset += recipeParsed.consumed;
            recipeList.addLog(recipeParsed.profile);
        }
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setRecipeList(recipeList);
            callback.onSuccess(reply);
        }
    }

    // 解析设备状态
    private static void parseDeviceStatusList(byte commandKeyParsed, byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        // Body layout: an unsigned device count byte. Each device then has a type byte, an 8-byte
        // value and a flag byte, followed by a 4-byte value when the flag is non-zero. A name
        // string and attribute data come last, and PacketParser.applyAttribute reports the length
        // of that data in consumed. A device with flag 0 uses 10 bytes before its name; with a
        // non-zero flag it uses 14.
        int deviceCount = ByteUtils.unsignedByteToInt(payload[offset]); offset++;
        Map<String, Device> devices = new HashMap();
        for (int index = 0; index < deviceCount; ++index) {

            byte deviceType = payload[offset]; offset++;

            long gatewayCode = PacketParser.readLong(payload, offset); offset += 8;

            // a non-zero flag byte is followed by a 4-byte value
            if(payload[offset++] != 0) {
                int ta_code=PacketParser.readInt(payload, offset); offset += 4;

            }

            PacketParser.StringResult deviceNameParsed = PacketParser.readString(payload, offset);
            offset += deviceNameParsed.consumed;

            // Entries are keyed by name. A second entry with the same name in one reply passes the
            // earlier Device to applyAttribute, and the returned object replaces it in the map.
            Device previousDevice = devices.get(deviceNameParsed.text);

            PacketParser.AttributeResult device = PacketParser.applyAttribute(previousDevice, deviceType, payload, offset);
            offset += device.consumed;

            // The id is set from the name after attribute parsing, so the map key and getDeviceId
            // agree for each entry.
            device.attribute.setDeviceId(deviceNameParsed.text);
            devices.put(deviceNameParsed.text, device.attribute);
        }

        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setDeviceMap(devices);
            callback.onSuccess(reply);
        }
    }

    private static void parseDeviceGroupQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {

        // Body layout: an unsigned device count byte. Each device then has a name string, a type
        // byte, a status byte, a nickname string and a protocol version byte.
        int deviceCount = ByteUtils.unsignedByteToInt(payload[offset]);
        offset++;

        Map<String, Device> devices = new HashMap();

        for (int index = 0; index < deviceCount; ++index) {

            PacketParser.StringResult deviceNameParsed = PacketParser.readString(payload, offset);
            offset += deviceNameParsed.consumed;

            byte deviceType = payload[offset]; offset++;
            byte deviceStatus = payload[offset]; offset++;

            PacketParser.StringResult nickNameParsed = PacketParser.readString(payload, offset);
            offset += nickNameParsed.consumed;

            // DeviceFactory builds the Device for the type byte. Of all status values, only 1
            // marks the device online, while the raw status is kept as well.
            Device subDevice = DeviceFactory.createDevice(deviceType);
            subDevice.setDeviceId(deviceNameParsed.text);
            subDevice.setDeviceName(nickNameParsed.text);
            subDevice.setDeviceStatus(deviceStatus);
            subDevice.setOnline(deviceStatus == 1);

            subDevice.setDeviceProtocolVersion(payload[offset]); offset++;
            // A repeated name in one reply replaces the earlier device, so the map can hold fewer
            // entries than deviceCount.
            devices.put(deviceNameParsed.text, subDevice);
        }
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setDeviceMap(devices);
            callback.onSuccess(reply);
        }
    }

    // 协议版本检查
    private static void parseProtocolCheckReply(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        logDebug( "parseProtocolCheckReply");
        // The body starts with its own unsigned count byte, which is kept in KeyedParams. The
        // string map that follows carries a second count byte, which parseStringMap reads.
        int countValue = ByteUtils.unsignedByteToInt(payload[offset]);
        offset++;

        Map<String, String> protocolParams = parseStringMap(payload, offset);
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setProtocolMap(new KeyedParams(countValue, protocolParams));
            callback.onSuccess(reply);
        }
    }

    private static void parseProtocolQuery(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        // The body is the string map alone with no leading count byte, so KeyedParams receives -1
        // as its count.
        Map<String, String> protocolParams = parseStringMap(payload, offset);
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setProtocolMap(new KeyedParams(-1, protocolParams));
            callback.onSuccess(reply);
        }
    }

    private static void parseRecipeMap(byte commandByte, byte[] payload, int startOffset, ResultCallback<ReplyResult> callback, Context context) {

        // The body is a two-byte recipe count followed by recipes read by PacketParser.readDevice
        // with the context. Recipes are keyed by their recipe id, so a repeated id keeps the last
        // recipe read.
        int recipeCount = PacketParser.readShort(payload, startOffset);
        Map<Integer, Recipe> recipeMap = new HashMap<>();
        int offset = startOffset + 2;
        for (int index = 0; index < recipeCount; ++index) {
            PacketParser.DeviceResult recipeParsed = PacketParser.readDevice(payload, offset, context);
            offset += recipeParsed.consumed;
            recipeMap.put(recipeParsed.device.getRecipeId(), recipeParsed.device);
        }

        if (callback != null)
        {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setRecipes(recipeMap);
            callback.onSuccess(reply);
        }
    }

    private static void parseManageRecipeReply(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context , String commandId) {
        // A recipe id stored with putRecipeId under this command id marks a request that expects
        // only an acknowledgement. The entry is removed and success is reported without reading
        // the body.
        Integer recipeId = getRecipeId(commandId);
        if (recipeId != null){
            AppLog.logInfo("RepliesParser","[arlen] parseManageRecipeReply, remove Recipe id="+recipeId);
            RepliesParser.removeRecipeId(commandId);
            if (callback != null) {
                callback.onSuccess(new ReplyResult((byte) 0));
            }
            return;
        }

        // With no pending entry, the body holds exactly one recipe, which is returned as a
        // one-entry map keyed by its recipe id.
        Map<Integer, Recipe> recipes = new HashMap<>();
        PacketParser.DeviceResult recipeParsed = PacketParser.readDevice(payload, offset, context);
        recipes.put(recipeParsed.device.getRecipeId(), recipeParsed.device);

        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setRecipes(recipes);
            callback.onSuccess(reply);
        }
    }

    private static void parseStringReply(byte[] payload, int offset, ResultCallback<ReplyResult> callback, Context context) {
        // The body is a single string, returned through setText.
        PacketParser.StringResult informationParsed = PacketParser.readString(payload, offset);
        if (callback != null) {
            ReplyResult reply = new ReplyResult((byte) 0);
            reply.setText(informationParsed.text);
            callback.onSuccess(reply);
        }
    }

    /**
     * Reads one unsigned count byte at startOffset (0 to 255), then that many key and value string
     * pairs. A repeated key keeps the last value. The end offset is not returned, so callers
     * cannot read fields after the map.
     */
    private static Map<String, String> parseStringMap(byte[] payload, int startOffset) {

        int offset = startOffset + 1;

        int countValue = ByteUtils.unsignedByteToInt(payload[startOffset]);

        Map<String, String> stringMap = new HashMap();
        for (int i = 0; i < countValue; ++i) {

            PacketParser.StringResult keyParsed = PacketParser.readString(payload, offset);
            offset += keyParsed.consumed;

            PacketParser.StringResult valueParsed = PacketParser.readString(payload, offset);
            offset += valueParsed.consumed;

            stringMap.put(keyParsed.text, valueParsed.text);
        }
        return stringMap;
    }

    /**
     * Registers a pending recipe request under its command id before the reply is parsed. Each
     * pending map is accessed only inside a block synchronized on that map, so put, get and remove
     * on the same map do not interleave.
     */
    public static void putRecipeId(String ID, int recipeId){
        synchronized (recipeIds) {
            recipeIds.put(ID, recipeId);
        }
    }

    private static void removeRecipeId(String ID){
        synchronized (recipeIds) {
            recipeIds.remove(ID);
        }
    }

    private static Integer getRecipeId(String ID) {
        synchronized (recipeIds) {
            return recipeIds.get(ID);
        }
    }

    /**
     * Must be called for a delete-device command before its reply arrives. Without an entry the
     * reply is reported as error 60.
     */
    public static void putDeviceUuid(String ID, String uuid){
        synchronized (deviceUuids) {
            deviceUuids.put(ID, uuid);
        }
    }

    private static void removeDeviceUuid(String ID){
        synchronized (deviceUuids) {
            deviceUuids.remove(ID);
        }
    }

    private static String getDeviceUuid(String ID){
        synchronized (deviceUuids){
            return deviceUuids.get(ID);
        }
    }

    /**
     * Must be called for a delete-camera-image command before its reply arrives. Without an entry
     * the reply is reported as error 60.
     */
    public static void putCameraImageUuid(String ID, String uuid){
        synchronized (cameraImageUuids) {
            cameraImageUuids.put(ID, uuid);
        }
    }

    private static void removeCameraImageUuid(String ID){
        synchronized (cameraImageUuids) {
            cameraImageUuids.remove(ID);
        }
    }

    private static String getCameraImageUuid(String ID){
        synchronized (cameraImageUuids){
            return cameraImageUuids.get(ID);
        }
    }

    /**
     * The entry is built outside the lock because it is not reachable by other code until it is
     * put into the map. A second call with the same ID replaces the earlier entry.
     */
    public static void putManagedFamily(String ID, String uuid, String nickName, byte memberType){
        FamilyEntry entry = new FamilyEntry();
        entry.id = uuid;
        entry.nickname = nickName;
        entry.memberType = memberType;
        synchronized (managedFamilies) {
            managedFamilies.put(ID, entry);
        }
    }

    private static void removeManagedFamily(String ID){
        synchronized (managedFamilies) {
            managedFamilies.remove(ID);
        }
    }

    private static FamilyEntry getManagedFamily(String ID){
        synchronized (managedFamilies){
            return managedFamilies.get(ID);
        }
    }

    /**
     * Sends the message to AppLog at debug level under the class tag.
     */
    private static void logDebug(String message) {
        AppLog.logDebug("RepliesParser",message);
    }

}
