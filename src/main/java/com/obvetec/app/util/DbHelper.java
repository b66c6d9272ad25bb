/*
 * Maps the SDK's device, recipe and camera-image objects to local Sugar ORM tables and answers
 * lookups keyed by family, which the gateway count and hasOnlyGateway pass as a gateway uuid.
 * Server data is merged as upserts: a merge looks up an existing row by its key, reuses it or
 * creates a record, copies the fields and saves. A separate pass deletes local devices that the
 * server list no longer contains. Device, user, recipe and image lookups return a record only when
 * exactly one row matches, so duplicates read as absent, while gateway lookups take the first
 * match. The type codes that the device merge writes are the ones later queries filter on, such as
 * 1 for gateways.
 */
package com.obvetec.app.util;

import app.device.CameraDevice;
import app.device.Device;
import app.device.DeviceAttributes;
import app.device.DoorDevice;
import app.device.GasDevice;
import app.device.GatewayDevice;
import app.device.LightDevice;
import app.device.MultiFunctionDevice;
import app.device.SmokeAlarmDevice;
import app.device.SmokeDevice;
import app.device.SocketDevice;
import app.device.WaterLevelDevice;
import app.gateway.CameraImage;
import app.recipe.Recipe;

import com.orm.SugarRecord;
import com.obvetec.app.entity.ScAppVersion;
import com.obvetec.app.entity.ScCameraImages;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.entity.ScRecipe;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbHelper {

    private final static String TAG = "DBHelper";

    /**
     * Returns the single user whose e-mail or mobile column equals the account. Null, empty or
     * unrecognised accounts return null without a query, and zero or several matches also give
     * null, with several logged as an error.
     */
    public static ScUserInfo getUserByAccount(String account) {
        ScUserInfo result = null;
        if (account == null || (account != null && account.isEmpty())) {
            return result;
        }

        String arg = "";
        // 1 = e-mail account, 2 = mobile number account
        switch (Utils.getAccountType(account)) {
            case 1: {
                arg = "email = ?";
                break;
            }

            case 2: {
                arg = "mobile = ?";
                break;
            }

            default:
                return result;
        }
        // The column chosen above decides the query, so an e-mail account is never compared with
        // the mobile column.
        List<ScUserInfo> userList = ScUserInfo.find(ScUserInfo.class,
                arg, account);

        if (userList.size() == 0) {
            AppLog.logDebug(TAG, "getUserByAccount account = " + account + " canot find any user in db");
        } else if (userList.size() == 1) {
            result = userList.get(0);
        } else {
            AppLog.logError(TAG, "getUserByAccount error account = " + account + ",find number = " + userList.size());
        }

        return result;
    }

    /**
     * Returns the device row with this id only if exactly one exists; a null id, no match or
     * duplicate rows all give null.
     */
    public static ScDevice getDeviceById(final String deviceId) {
        ScDevice scDevice = null;

        if (deviceId == null) {
            return scDevice;
        }
        List<ScDevice> scDeviceList = ScDevice.find(ScDevice.class,
                "device_id = ?", deviceId);
        normalizeDeviceNames(scDeviceList);

        if (scDeviceList.size() == 1) {
            scDevice = scDeviceList.get(0);
        }

        return scDevice;
    }

    /**
     * The type is passed as text because find binds string arguments. The codes are those stored
     * by mergeLocalDeviceWithServer, for example 8 for smoke sensors.
     */
    public static List<ScDevice> getDevicesByTypeAndFamily(int deviceType, String familyUuid) {
        List<ScDevice> scDeviceList = ScDevice.find(ScDevice.class,
                "device_type = ? and family = ?", String.valueOf(deviceType), familyUuid);
        normalizeDeviceNames(scDeviceList);
        return scDeviceList;
    }

    public static List<ScDevice> getDevicesByFamily(String familyUuid) {
        List<ScDevice> scDeviceList = ScDevice.find(ScDevice.class,
                "family = ?", familyUuid);
        normalizeDeviceNames(scDeviceList);
        return scDeviceList;
    }

    /**
     * Drops devices whose type code is in the array, so {1, 7} leaves out gateways and cameras.
     * Membership is tested on the boxed type code, so the array must hold the stored Integer
     * codes.
     */
    public static List<ScDevice> getDevicesExcludingTypes(final Integer[] types, String familyUuid) {
        List<ScDevice> allDeviceList = getDevicesByFamily(familyUuid);
        List<ScDevice> removeList = new ArrayList<>();
        List typesList = Arrays.asList(types);
        if (allDeviceList != null) {
            for (ScDevice device : allDeviceList) {
                if (typesList.contains(device.getDeviceType())) {
                    removeList.add(device);
                }
            }
        }
        // Removal waits until the loop ends because removing from a list inside its for-each loop
        // would throw ConcurrentModificationException.
        allDeviceList.removeAll(removeList);
        normalizeDeviceNames(allDeviceList);
        return allDeviceList;
    }

    /**
     * String concatenation turns a null name into the text "null" and leaves other names
     * unchanged. Only the loaded objects change, but a later save of the same object stores the
     * result.
     */
    private static void normalizeDeviceNames(List<ScDevice> scDevices) {
        if (scDevices == null) {
            return;
        }
        for (ScDevice device : scDevices) {
            device.setDeviceName("" + device.getDeviceName());
        }
    }

    /**
     * Upserts one SDK device under the family and returns the type code it stored. An unrecognised
     * class returns -1 and saves nothing. An existing row with the same id is reused; otherwise a
     * new record is created.
     */
    public static int mergeLocalDeviceWithServer(Device device, String familyUuid) {
        ScDevice scDevice = null;
        // This starting value is never returned, because every branch below overwrites it or
        // returns -1.
        int deviceType = 10;
        AppLog.logDebug(TAG, "mergeLocalDeviceWithServer");

        scDevice = getDeviceById(device.getDeviceId());

        if (scDevice == null) {
            AppLog.logDebug(TAG, "mergeLocalDeviceWithServer scDevice == null create one");
            scDevice = new ScDevice();
        }

        // The first matching instanceof wins, so the order of the checks decides the code when an
        // object matches more than one branch.
        if (device instanceof MultiFunctionDevice) {
            deviceType = 2;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyMultiSensorFields((MultiFunctionDevice) device, scDevice);
        } else if (device instanceof DoorDevice) {
            deviceType = 3;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyDoorFields((DoorDevice) device, scDevice);
        } else if (device instanceof WaterLevelDevice) {
            deviceType = 4;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyWaterLeakFields((WaterLevelDevice) device, scDevice);
        } else if (device instanceof SocketDevice) {
            deviceType = 5;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copySocketFields((SocketDevice) device, scDevice);
        } else if (device instanceof GatewayDevice) {
            deviceType = 1;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyGatewayFields((GatewayDevice) device, scDevice);
        } else if (device instanceof CameraDevice && !(device instanceof SmokeAlarmDevice)) {
            deviceType = 7;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyAdminFields((CameraDevice)device, scDevice);
        } else if (device instanceof SmokeAlarmDevice) {
            deviceType = 12;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyAdminFields((CameraDevice)device, scDevice);
        } else if (device instanceof SmokeDevice) {
            deviceType = 8;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copySmokeFields((SmokeDevice) device, scDevice);
        } else if (device instanceof GasDevice) {
            deviceType = 9;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyGasFields((GasDevice) device, scDevice);
        } else if (device instanceof LightDevice) {
            deviceType = 10;
            scDevice.setDeviceType(deviceType);
            copyDeviceCommonFields(device, scDevice);
            copyLightFields((LightDevice) device, scDevice);
        } else {
            AppLog.logError(TAG, "mergeLocalDeviceWithServer Error unKnow deviceType");
            return -1;
        }

        // The family is set after the type-specific copy, so a reused row always ends up with this
        // call's family.
        scDevice.setFamily(familyUuid);
        scDevice.save();
        return deviceType;
    }

    /**
     * Deletes each local device of the family whose id matches no device in the server list. For
     * example, local A, B, C against server A, C deletes only B, and an empty server list deletes
     * every device of the family.
     */
    public static void delDeviceFromLocalWhichAlreadyNotExist(ArrayList<Device> allDevices, String familyUuid) {
        AppLog.logDebug(TAG, "delDeviceFromLocalWhichAlreadyNotExist");
        List<ScDevice> scDeviceList = getDevicesByFamily(familyUuid);
        for (ScDevice scDevice : scDeviceList) {
            boolean canDel = true;
            for (Device device : allDevices) {
                if (scDevice.getDeviceId().equals(device.getDeviceId())) {
                    canDel = false;
                }
            }
            if (canDel) {
                AppLog.logDebug(TAG, "delDeviceFromLocalWhichAlreadyNotExist delete Dev id=" + scDevice.getDeviceId());
                scDevice.delete();
            }
        }
    }

    /**
     * Copies the fields shared by all device kinds, so the server's name, status and online flag
     * overwrite the local ones.
     */
    public static void copyDeviceCommonFields(Device from, ScDevice to) {
        to.setDeviceId(from.getDeviceId());
        to.setDeviceVersionNum(from.getDeviceVersionNum());
        to.setDeviceVersion(from.getDeviceVersion());
        to.setDeviceStatus(from.getDeviceStatus());
        to.setDeviceName(from.getDeviceName());
        to.setOnline(from.isOnline());
        to.setRecipeType(from.getRecipeType());
        to.setRecipeId(from.getRecipeId());
        to.setDeviceProtocolVersion(from.getDeviceProtocolVersion());
        to.setDeviceManufactureString(from.getDeviceManufactureString());
        to.setBatVol(from.getBatVol());
    }

    /**
     * Each type-specific copy writes only its own columns, so on a reused row the columns of other
     * device kinds keep their old values.
     */
    public static void copyMultiSensorFields(MultiFunctionDevice from, ScDevice to) {
        to.setMultiAcceInterval(from.getAcceInterval());
        to.setMultiInfrInterval(from.getInfrInterval());
        to.setMultiHumiInterval(from.getHumiInterval());
        to.setMultiTempInterval(from.getTempInterval());
        to.setMultiTemperature(from.getTemperature());
        to.setMultiHumidity(from.getHumidity());
        to.setMultiInfrared(from.isInfrared());
        to.setMultiAcceleration(from.isAcceleration());
        to.setBatVol(from.getBatVol());
    }

    public static void copyDoorFields(DoorDevice from, ScDevice to) {
        to.setDoorOpenStatus(from.isOpen());
        to.setBatVol(from.getBatVol());
    }

    public static void copyWaterLeakFields(WaterLevelDevice from, ScDevice to) {
        to.setWaterLeak(from.isOn());
        to.setBatVol(from.getBatVol());
    }

    public static void copySocketFields(SocketDevice from, ScDevice to) {
        to.setSocketPowerOn(from.isPowerOn());
    }

    public static void copyAdminFields(CameraDevice from, ScDevice to) {
        to.setAdminUser(from.getAdminUser());
        to.setAdminUserPassword(from.getAdminPassword());
    }

    public static void copyGatewayFields(GatewayDevice from, ScDevice to) {
        to.setGatewayVolume(from.getVolume());
    }

    public static void copySmokeFields(SmokeDevice from, ScDevice to) {
        to.setSmokeAlarm(from.isAlarmOn());
    }

    public static void copyGasFields(GasDevice from, ScDevice to) {
        to.setGasAlarm(from.isAlarmOn());
    }

    public static void copyLightFields(LightDevice from, ScDevice to) {
        to.setLightOn(from.isOn());
        to.setLightBrightness(from.getBrightness());
    }

    /**
     * Applies a partial attribute update to a device already stored, and ignores ids not found
     * locally. Each key sets one column, and the row is saved after every attribute, including
     * unknown keys.
     */
    public static void updateDeviceAttributes(DeviceAttributes deviceAttrs) {
        AppLog.logDebug(TAG, "updateDeviceByNewAttr");
        ScDevice scDevice = null;

        scDevice = getDeviceById(deviceAttrs.getDeviceId());

        if (scDevice == null) {
            AppLog.logError(TAG, "updateDeviceByNewAttr Cannot find this devAttr in local devID=" + deviceAttrs.getDeviceId());
            return;
        }

        // Numeric values go through Integer, Float or Byte valueOf, so a non-numeric value throws
        // NumberFormatException and ends the loop; attributes handled before it are already saved.
        Iterator<Map.Entry<String, String>> it = deviceAttrs.getAttrs().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> attr = it.next();

            AppLog.logDebug(TAG, ">> attr.getKey=" + attr.getKey());
            AppLog.logDebug(TAG, ">> attr.getValue=" + attr.getValue());

            String key = attr.getKey();
            String value = attr.getValue();
            if ("firmware_version_number".equals(key)) {
                scDevice.setDeviceVersionNum(Integer.valueOf(value));
                // A gateway's firmware is also its stored gateway's version, which Home's update
                // badge compares with the next version.
                ScGateway gateway = getGatewayFromUuid(scDevice.getDeviceId());
                if (gateway != null) {
                    gateway.setGatewayVersionCode(Integer.valueOf(value));
                    gateway.save();
                }
            } else if ("firmware_version_name".equals(key)) {
                scDevice.setDeviceVersion(value);
            } else if ("online".equals(key)) {
                // The value "1" marks the device online and any other byte value, such as "0",
                // offline; text outside the byte range throws.
                if (Byte.valueOf(value) == 1) {
                    scDevice.setOnline(true);
                } else {
                    scDevice.setOnline(false);
                }
            } else if ("battery".equals(key)) {
                scDevice.setBatVol(Float.valueOf(value));
            } else if ("door_open".equals(key)) {
                // Boolean.valueOf yields true only for "true" in any letter case, so a value such
                // as "1" is stored as false.
                scDevice.setDoorOpenStatus(Boolean.valueOf(value));
            } else if ("socket".equals(key)) {
                scDevice.setSocketPowerOn(Boolean.valueOf(value));
            } else if ("waterlevel_on".equals(key)) {
                scDevice.setWaterLeak(Boolean.valueOf(value));
            } else if ("infrared_on".equals(key)) {
                scDevice.setMultiInfrared(Boolean.valueOf(value));
            } else if ("temperature".equals(key)) {
                scDevice.setMultiTemperature(Integer.valueOf(value));
            } else if ("humidity".equals(key)) {
                scDevice.setMultiHumidity(Integer.valueOf(value));
            } else if ("acceleration_on".equals(key)) {
                scDevice.setMultiAcceleration(Boolean.valueOf(value));
            } else if ("infr_interval".equals(key)) {
                scDevice.setMultiInfrInterval(Integer.valueOf(value));
            } else if ("temp_interval".equals(key)) {
                scDevice.setMultiTempInterval(Integer.valueOf(value));
            } else if ("humi_interval".equals(key)) {
                scDevice.setMultiHumiInterval(Integer.valueOf(value));
            } else if ("acce_interval".equals(key)) {
                scDevice.setMultiAcceInterval(Integer.valueOf(value));
            } else if ("firmware_manufacture_string".equals(key)) {
                scDevice.setDeviceManufactureString(value);
            } else if ("gas_alarm".equals(key)) {
                scDevice.setGasAlarm(Boolean.valueOf(value));
            } else if ("smoke_alarm".equals(key)) {
                scDevice.setSmokeAlarm(Boolean.valueOf(value));
            } else if ("light".equals(key)) {
                scDevice.setLightOn(Boolean.valueOf(value));
            } else if ("light_brightness".equals(key)) {
                scDevice.setLightBrightness(Integer.valueOf(value));
            } else {
                AppLog.logError(TAG, "updateDeviceByNewAttr unknown Attribute");
            }

            scDevice.save();
        }
    }

    /**
     * Returns the family's recipe with this id only if exactly one row matches. find is inherited,
     * so the class argument, not ScDevice, selects the recipe table.
     */
    public static ScRecipe findRecipe(String recipeId, String familyUuid) {
        List<ScRecipe> scRecipeList = ScDevice.find(ScRecipe.class,
                "recipe_id = ? and family = ?", recipeId, familyUuid);

        if (scRecipeList.size() == 1) {
            return scRecipeList.get(0);
        }

        return null;
    }

    /**
     * Upserts a recipe keyed by id and family. A matching row is refreshed from the SDK object,
     * otherwise a new one is created, and either way the family is set again before saving.
     */
    public static void mergeRecipeToLocalDB(Recipe recipe, String familyUuid) {
        ScRecipe scRecipe = null;
        AppLog.logDebug(TAG, "mergeRecipeToLocalDB recipe.getRecipeID=" + recipe.getRecipeId());

        scRecipe = findRecipe(String.valueOf(recipe.getRecipeId()), familyUuid);
        if (scRecipe == null) {
            AppLog.logDebug(TAG, "mergeRecipeToLocalDB new ScRecipe() familyUuid=" + familyUuid);
            scRecipe = new ScRecipe();
        }
        scRecipe.copyFromSDKRecipe(recipe);
        scRecipe.setFamily(familyUuid);
        scRecipe.save();
    }

    /**
     * Builds an SDK recipe from a stored row. The scene is narrowed to a byte, so values above 127
     * wrap: 200 becomes -56.
     */
    public static Recipe toSdkRecipe(ScRecipe scRecipe) {
        return new Recipe(scRecipe.getRecipeID(), scRecipe.getStatus(), scRecipe.getTriggerDeviceUUID(),
                scRecipe.getActionDeviceUUID(), scRecipe.getTriggerType(), scRecipe.getActionType(),
                scRecipe.getTriggerContent(),
                scRecipe.getActionContent(),
                scRecipe.getDefaultflag(),
                scRecipe.getRecommandRecipeID(),
                (byte)scRecipe.getScene(),
                scRecipe.getTimer());
    }

    /**
     * The lookup returns null on no match or on duplicates, and then nothing is deleted.
     */
    public static void deleteRecipe(String recipeId, String familyUuid) {
        ScRecipe scRecipe = findRecipe(recipeId, familyUuid);
        if (scRecipe != null) {
            scRecipe.delete();
        }
    }

    // trigger type 57354 marks schedule recipes
    public static List<ScRecipe> getRecipesByDefaultFlag(String family, int defaultFlag){
        // The flag and the excluded type go in as text because find binds string arguments.
        return ScDevice.find(ScRecipe.class, "defaultflag = ? and family = ? and trigger_type != ?",
                String.valueOf(defaultFlag), family, String.valueOf(57354));
    }

    /**
     * The first argument is bound to the family column, not to a trigger-device column. Only
     * recipes of the schedule trigger type for the given action device are returned, and each one
     * is logged.
     */
    public static List<ScRecipe> getSocketScheduleRecipes(String triggerDeviceUuid, String actionDeviceUuid) {
        List<ScRecipe> recipes =  ScRecipe.find(ScRecipe.class,
                "trigger_type = ? and family = ? and action_device_uuid = ?",
                String.valueOf(57354),
                triggerDeviceUuid, actionDeviceUuid);
        for (ScRecipe recipe : recipes) {
            AppLog.logDebug(TAG, "getSocketScheduleRecipes recipe=" + recipe.toString());
        }

        return recipes;
    }

    /**
     * Reports whether any recipe joins the same trigger and action devices with the same trigger
     * and action types, in any family and whatever its content.
     */
    public static boolean hasRecipe(Recipe recipe) {
        List list = ScDevice.find(ScRecipe.class,
                "trigger_device_uuid = ? and action_device_uuid = ? and trigger_type = ? and action_type = ?",
                recipe.getTriggerDeviceUUID(), recipe.getActionDeviceUUID(),
                String.valueOf(recipe.getTriggerType()), String.valueOf(recipe.getActionType()));

        return list.size() > 0;
    }

    /**
     * Applies the same test as hasRecipe without the action type, so it can match more recipes.
     */
    public static boolean hasRecipeByTrigger(Recipe recipe) {
        List list = ScDevice.find(ScRecipe.class,
                "trigger_device_uuid = ? and action_device_uuid = ? and trigger_type = ?",
                recipe.getTriggerDeviceUUID(), recipe.getActionDeviceUUID(),
                String.valueOf(recipe.getTriggerType()));

        return ((list != null) && (list.size() > 0)) ? true : false;
    }

    public static void deleteAllRecipes() {
        ScRecipe.deleteAll(ScRecipe.class);
    }

    /**
     * Empties the device, recipe and gateway tables for all families; users, camera images and the
     * app-version row stay.
     */
    public static void clearLocalData() {
        ScDevice.deleteAll(ScDevice.class);
        ScRecipe.deleteAll(ScRecipe.class);
        ScGateway.deleteAll(ScGateway.class);
    }


    /**
     * Reads the row with id 1, the only id this code uses for the app version.
     */
    public static ScAppVersion getAppVersion() {
        ScAppVersion appVersion = null;
        appVersion = ScAppVersion.findById(ScAppVersion.class, 1L);
        return appVersion;
    }

    /**
     * Returns the first gateway with this uuid, or null when there is none or the query throws;
     * the exception is logged, not rethrown.
     */
    public static ScGateway getGatewayFromUuid(String gatewayUuid) {
        ScGateway gateway = null;
        boolean foundSomething = false;

        try {
            List<ScGateway> gatewayList = ScGateway.find(ScGateway.class, "gateway_uuid = ?", gatewayUuid);
            foundSomething = (gatewayList != null) & (gatewayList.size() > 0);

            if (foundSomething) {
                gateway = gatewayList.get(0);
            }
        } catch (Exception ex) {
            AppLog.logError(TAG, " getGatewayFromUuid exception e=" + ex.getLocalizedMessage());
        }

        return gateway;
    }

    /**
     * A missing or duplicated key makes the lookup return null, and then nothing is deleted.
     */
    public static void deleteCameraImage(String imageKey) {
        ScCameraImages scCameraImages = null;
        scCameraImages = getCameraImagesByKey(imageKey);
        if (scCameraImages != null) {
            scCameraImages.delete();
        }
    }

    /**
     * Returns the image row only if exactly one row has the key; a null key gives null without a
     * query.
     */
    public static ScCameraImages getCameraImagesByKey(String imageKey) {
        ScCameraImages scCameraImages = null;

        if (imageKey == null) {
            return scCameraImages;
        }

        List<ScCameraImages> scCameraImagesList = ScDevice.find(ScCameraImages.class,
                "image_key = ?", imageKey);

        if (scCameraImagesList.size() == 1) {
            scCameraImages = scCameraImagesList.get(0);
        }

        return scCameraImages;
    }


    /**
     * Upserts one camera image keyed by its image key. When several rows already share the key,
     * the lookup reports none and another row is added.
     */
    public static void mergeLocalCameraImagesWithServer(CameraImage cameraImage) {
        ScCameraImages scCameraImages = null;
        AppLog.logDebug(TAG, "mergeLocalCameraImagesWithServer");

        scCameraImages = getCameraImagesByKey(cameraImage.getImageKey());

        if (scCameraImages == null) {
            AppLog.logDebug(TAG, "mergeLocalCameraImagesWithServer scCameraImages == null create one");
            scCameraImages = new ScCameraImages();
        }

        scCameraImages.copyImageInfoFromSDKCameraImages(cameraImage);
        scCameraImages.save();
    }

    /**
     * Lists the camera's images with the highest id first, so rows saved later come first. A null
     * uuid gives null, not an empty list.
     */
    public static List<ScCameraImages> getCameraImagesByCamera(String cameraUuid) {
        if (cameraUuid != null) {
            return ScDevice.find(ScCameraImages.class,
                    "camera_uuid = ?", new String[]{cameraUuid}, null, "id DESC", null);
        }

        return null;
    }


    /**
     * Deletes every image row of this camera under this gateway; if none match, nothing changes.
     */
    public static void deleteCameraImagesByGatewayAndCamera(String gatewayUuid, String cameraUuid) {
        ScCameraImages.deleteAll(ScCameraImages.class, "gateway_uuid = ? AND camera_uuid = ?", gatewayUuid, cameraUuid);
    }


    /**
     * Returns this user's first gateway with the uuid, or null. The user id is compared as text.
     */
    public static ScGateway getGatewayByUserAndUuid(long userId, String gatewayUuid) {
        List<ScGateway> gateways = ScGateway.find(ScGateway.class,
                "user = ? and gateway_uuid = ?",
                String.valueOf(userId), gatewayUuid);

        if ((gateways == null) || (gateways.isEmpty())) {
            return null;
        }

        return gateways.get(0);
    }


    /**
     * Gives 0 when the account or its gateway is not stored. Otherwise it counts devices whose
     * family is the gateway uuid, never below 1: a gateway with no device rows counts 1, and one
     * with 4 rows counts 4.
     */
    public static long getDeviceCountForGateway(String account, String gatewayUuid){
        ScUserInfo user = DbHelper.getUserByAccount(account);
        ScGateway scGateway = user != null ? DbHelper.getGatewayByUserAndUuid(user.getId(), gatewayUuid) : null;
        return (scGateway != null) ? Math.max(1, countDevices(scGateway.getGatewayUuid())) : 0;
    }


    /**
     * True only when the family holds exactly one device and that device has type 1, the gateway
     * code. An empty family or a lone device of another type gives false.
     */
    public static boolean hasOnlyGateway(String gatewayUUID){

        List<ScDevice> devices = getDevicesByFamily(gatewayUUID);
        AppLog.logDebug("jdoe","jdoe hasOnlyGateway devices="+devices+", size="+(devices!=null?devices.size():0)+", device="+((devices!=null && !devices.isEmpty())?devices.get(0).getDeviceType():null));
        return (devices != null) && (devices.size() == 1) && (devices.get(0).getDeviceType()==1);
    }

    /**
     * Counts every device row of the family, gateways included.
     */
    public static long countDevices(String familyUuid){
        return SugarRecord.count(ScDevice.class, "family = ?", new String[]{familyUuid});
    }

    /**
     * Counts the family's recipes, leaving out the same trigger type as getRecipesByDefaultFlag.
     */
    public static long countRecipes(String familyUuid){
        return SugarRecord.count(ScRecipe.class, "family = ? AND trigger_type != ?", new String[]{familyUuid, String.valueOf(57354)});
    }

}
