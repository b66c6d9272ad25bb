package com.obvetec.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScAppVersion;
import com.obvetec.app.entity.ScUserInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers of the app over PreferencesHelper: account, current family, flags, camera paths,
 * versions, network and the broadcast names. Where callers use several names for one value, the
 * names read the same stored value.
 */
public class Utils {

    // Broadcasts. A sender and a receiver that belong together use one string under their names.
    public static final String ACTION_TOKEN_INVALID = "com.obvetec.app.action.TOKEN_INVALID";
    /**
     * A receiver registered under one name of a group also gets every broadcast sent under the
     * other names of that group.
     */
    public static final String ACTION_SIGN_IN_TOKEN_INVALID = ACTION_TOKEN_INVALID;
    public static final String ACTION_NEW_DEVICE = "com.obvetec.app.action.NEW_DEVICE";
    public static final String ACTION_NEW_DEVICE_ADDED = ACTION_NEW_DEVICE;
    public static final String ACTION_DEVICE_ADDED = ACTION_NEW_DEVICE;
    // Sent by the receiver of ACTION_NEW_DEVICE_ADDED, so it must differ from that group.
    public static final String ACTION_NEW_DEVICE_ACCEPTED = "com.obvetec.app.action.NEW_DEVICE_ACCEPTED";
    public static final String ACTION_DEVICE_BOUND = "com.obvetec.app.action.DEVICE_BOUND";
    public static final String ACTION_DEVICE_BOUND_TO_ANOTHER = ACTION_DEVICE_BOUND;
    /**
     * All three names are one action string, so a receiver cannot tell a bound device from a
     * failed one by the action alone.
     */
    public static final String ACTION_DEVICE_FAILED = ACTION_DEVICE_BOUND;
    public static final String ACTION_DEVICE_STATE_CHANGED = "com.obvetec.app.action.DEVICE_STATE_CHANGED";
    public static final String ACTION_DEVICE_STATUS_CHANGED = ACTION_DEVICE_STATE_CHANGED;
    public static final String ACTION_USER_INFO_UPDATED = "com.obvetec.app.action.USER_INFO_UPDATED";
    public static final String ACTION_USER_INFO_UPDATE = ACTION_USER_INFO_UPDATED;
    // The service sends this after storing a new camera picture; the device detail page shows it.
    public static final String ACTION_CAMERA_PICTURE_STATE_CHANGED = "com.obvetec.app.action.CAMERA_PICTURE_STATE_CHANGED";
    public static final String ACTION_USER_INFO_CHANGED = ACTION_CAMERA_PICTURE_STATE_CHANGED;
    public static final String ACTION_CONNECTION_STATUS = "com.obvetec.app.action.CONNECTION_STATUS";
    public static final String ACTION_DEVICE_DELETED = "com.obvetec.app.action.DEVICE_DELETED";
    /**
     * Family changes and user info updates arrive as the same action.
     */
    public static final String ACTION_FAMILY_CHANGED = ACTION_USER_INFO_UPDATED;
    public static final String ACTION_LIST_EMPTY = "com.obvetec.app.action.LIST_EMPTY";
    public static final String ACTION_REFRESH_RECIPES = "com.obvetec.app.action.REFRESH_RECIPES";
    public static final String ACTION_RELOAD_DEVICES = "com.obvetec.app.action.RELOAD_DEVICES";

    public static final String EXTRA_DEVICE_ID = "device_uuid";
    /**
     * Both names read and write the same intent extra.
     */
    public static final String EXTRA_DEVICE_UUID = EXTRA_DEVICE_ID;
    public static final String EXTRA_CONNECTION_STATUS = "connection_status";

    public static final boolean DEBUG = false;
    /**
     * DEBUG is a compile-time constant, so code guarded by it is dropped when compiled; isDebug
     * can still be changed at run time.
     */
    public static boolean isDebug = DEBUG;

    /**
     * Same order as app.gateway.ConnectionStatusMessage.ConnectionStatus, whose ordinal the
     * NotificationCenter sends.
     */
    public enum ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, NONE;

        /**
         * Returns null for a value that is no ordinal.
         */
        public static ConnectionStatus fromValue(int value) {
            ConnectionStatus[] values = values();
            // For example, 1 gives CONNECTED, while 6 or -1 gives null.
            return (value >= 0 && value < values.length) ? values[value] : null;
        }
    }

    private static final String PREF_LAST_ACCOUNT = "pref_last_account";
    private static final String PREF_FAMILY_UUID = "pref_family_uuid";
    private static final String PREF_LOGIN_STATUS = "pref_login_status";
    private static final String PREF_SCENE = "pref_scene";
    /**
     * This and the next two keys are prefixes: the gateway or camera uuid is appended to each.
     */
    private static final String PREF_ALARM_ENABLED = "pref_alarm_enabled_";
    private static final String PREF_NEW_CAMERA_PICTURE = "pref_new_camera_picture_";
    private static final String PREF_GATEWAY_WIFI_SSID = "pref_gateway_wifi_ssid";

    /**
     * The tree does not say which account type the server gives a sub-account; 2 is taken here
     * (1 is the home's owner, 0 a member who has not activated, as the family list reads it).
     */
    private static final int SUB_ACCOUNT_TYPE = 2;
    private static final long REPEATED_CLICK_MS = 1000;
    /**
     * One time is kept for the whole app, so a click on one screen can make the next click on
     * another screen count as repeated.
     */
    private static long lastClickTime;

    // The token key: the token at rest is not kept as plain text.
    private static final byte[] TOKEN_KEY = "SmartCareTokenK1".getBytes(Charset.forName("UTF-8"));

    // Account

    public static void saveLastAccount(Context context, String account) {
        PreferencesHelper.putStringPref(context, PREF_LAST_ACCOUNT, account);
    }

    /**
     * An empty account, as on logout, clears it.
     */
    public static void setLoginInfo(Context context, String account) {
        // Only the account is stored; the login status is set apart through setLoginStatus.
        saveLastAccount(context, account);
    }

    public static String getAccount(Context context) {
        return PreferencesHelper.getStringPref(context, PREF_LAST_ACCOUNT, "");
    }

    public static String getLastAccount(Context context) {
        return getAccount(context);
    }

    public static String getUsername(Context context) {
        return getAccount(context);
    }

    public static void setLoginStatus(Context context, byte status) {
        // The byte is widened to an int, so a negative status is stored as negative.
        PreferencesHelper.putIntPref(context, PREF_LOGIN_STATUS, status);
    }

    /**
     * 1 for an e-mail account, 2 for a mobile number account, else 0.
     */
    public static int getAccountType(String account) {
        // The e-mail test runs first, so a value that passes both tests gives 1.
        if (com.obvetec.scsdk.util.Utils.isEmail(account)) {
            return 1;
        }
        return com.obvetec.scsdk.util.Utils.isMobileNumber(account) ? 2 : 0;
    }

    // Current family: the gateway uuid keys the family's devices, recipes and gateway row.

    public static void saveFamilyUuid(Context context, String familyUuid) {
        PreferencesHelper.putStringPref(context, PREF_FAMILY_UUID, familyUuid);
    }

    public static void setGatewayUuid(Context context, String gatewayUuid) {
        saveFamilyUuid(context, gatewayUuid);
    }

    public static String getFamilyUuid(Context context) {
        // "" when no family has been saved. Every getter in this section returns this one value.
        return PreferencesHelper.getStringPref(context, PREF_FAMILY_UUID, "");
    }

    public static String getCurrentFamilyUuid(Context context) {
        return getFamilyUuid(context);
    }

    public static String getGatewayUuid(Context context) {
        return getFamilyUuid(context);
    }

    public static String getGatewayUUID(Context context) {
        return getFamilyUuid(context);
    }

    public static String getGatewayId(Context context) {
        return getFamilyUuid(context);
    }

    public static String getUserId(Context context) {
        return getFamilyUuid(context);
    }

    public static String getUserKey(Context context) {
        return getFamilyUuid(context);
    }

    public static String getDeviceKey(Context context) {
        return getFamilyUuid(context);
    }

    public static String getHubUuid(Context context) {
        return getFamilyUuid(context);
    }

    public static String getHomeId(Context context) {
        return getFamilyUuid(context);
    }

    /**
     * Its callers store and query devices and time logs by family, so it is the family uuid.
     */
    public static String getUserAccount(Context context) {
        return getFamilyUuid(context);
    }

    // Read-only role of a sub-account, from the account type the SDK start reported.

    public static boolean isSubAccount(Context context) {
        ScUserInfo user = DbHelper.getUserByAccount(getAccount(context));
        // An account with no stored user row counts as not read-only.
        return user != null && user.getAccountType() == SUB_ACCOUNT_TYPE;
    }

    public static boolean isReadOnly(Context context) {
        return isSubAccount(context);
    }

    public static boolean isReadOnlyMode(Context context) {
        return isSubAccount(context);
    }

    public static boolean isReadOnlyUser(Context context) {
        return isSubAccount(context);
    }

    public static boolean isGuestUser(Context context) {
        return isSubAccount(context);
    }

    // Scene

    public static byte getScene(Context context) {
        // The stored int is cut to its low 8 bits; with no value saved, the scene is 0.
        return (byte) PreferencesHelper.getIntPref(context, PREF_SCENE, 0);
    }

    public static void saveScene(Context context, byte scene) {
        PreferencesHelper.putIntPref(context, PREF_SCENE, scene);
    }

    // Pairing (alarm) flag of a gateway

    public static void setAlarmEnabled(Context context, String gatewayUuid, boolean enabled) {
        PreferencesHelper.putBooleanPref(context, PREF_ALARM_ENABLED + gatewayUuid, enabled);
    }

    public static boolean isAlarmEnabled(Context context, String gatewayUuid) {
        return PreferencesHelper.getBooleanPrefOrFalse(context, PREF_ALARM_ENABLED + gatewayUuid);
    }

    public static void setGatewayBinding(Context context, String gatewayUuid, boolean binding) {
        setAlarmEnabled(context, gatewayUuid, binding);
    }

    public static boolean isGatewayBinding(Context context, String gatewayUuid) {
        return isAlarmEnabled(context, gatewayUuid);
    }

    // New picture flag of a camera

    public static void setHasNewCameraPicture(Context context, String cameraId, boolean hasNew) {
        PreferencesHelper.putBooleanPref(context, PREF_NEW_CAMERA_PICTURE + cameraId, hasNew);
    }

    public static void setCameraStatus(Context context, String cameraId, boolean hasNew) {
        setHasNewCameraPicture(context, cameraId, hasNew);
    }

    public static boolean hasNewCameraPicture(Context context, String cameraId) {
        return PreferencesHelper.getBooleanPrefOrFalse(context, PREF_NEW_CAMERA_PICTURE + cameraId);
    }

    public static boolean isDeviceNew(Context context, String cameraId) {
        return hasNewCameraPicture(context, cameraId);
    }

    // Versions

    public static String getVersionName(Context context) {
        return com.obvetec.scsdk.util.Utils.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return com.obvetec.scsdk.util.Utils.getVersionCode(context);
    }

    public static boolean hasNewAppVersion(Context context) {
        ScAppVersion appVersion = DbHelper.getAppVersion();
        // No stored version row, or an equal version code, gives false.
        return appVersion != null && appVersion.getVersionNum() > getVersionCode(context);
    }

    // Network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, or null when there is none.
     */
    public static String getCurrentWifiSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        // Every double quote is removed, also any inside the name: "Home" becomes Home.
        return ssid.replace("\"", "");
    }

    public static String j(Context context) {
        return getCurrentWifiSsid(context);
    }

    /**
     * The Wi-Fi network GatewaySetupActivity sent to the current gateway, stored per gateway when
     * the setup or a Wi-Fi change succeeded; null before.
     */
    public static String getGatewayWifiSsid(Context context) {
        return PreferencesHelper.getStringPref(context, PREF_GATEWAY_WIFI_SSID + getGatewayUuid(context), null);
    }

    public static void setGatewayWifiSsid(Context context, String ssid) {
        PreferencesHelper.putStringPref(context, PREF_GATEWAY_WIFI_SSID + getGatewayUuid(context), ssid);
    }

    /**
     * The custom text sent with the Wi-Fi settings to the gateway: the phone's address on the
     * Wi-Fi, where DeviceManager.searchGateway waits for the gateway to connect.
     */
    public static String getSmartConnectionExtra(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info != null ? info.getIpAddress() : 0;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The application context is used because a WifiManager obtained through an activity
        // context can keep that activity alive on older Android versions.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null ? manager.getConnectionInfo() : null;
    }

    // Token at rest (AES, random IV in front, Base64) and camera credentials (Base64)

    /**
     * "" stays "", since callers test the decrypted token with isEmpty.
     */
    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            // A fresh IV is drawn on every call, so the same token gives a different stored text
            // each time; compare decrypted values, not stored ones.
            new SecureRandom().nextBytes(iv);
            // PKCS5 padding rounds up to whole 16-byte blocks: a 5-byte token seals to 16 bytes,
            // so with the IV that is 32 bytes, or 44 Base64 characters.
            byte[] sealed = tokenCipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(Charset.forName("UTF-8")));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A failure here does not come from the input text, so it is raised unchecked and not
            // returned as "".
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value that does not decrypt gives "", so the user logs in again.
     */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Text that is not Base64, or shorter than 16 bytes, throws IllegalArgumentException.
            // A wrong key or padding throws GeneralSecurityException. The catch below turns both
            // into "".
            byte[] plain = tokenCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, Charset.forName("UTF-8"));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher tokenCipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(TOKEN_KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encode(String text) {
        // This is only Base64, with no key; null gives "".
        return text == null ? "" : Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Input that is not Base64 throws IllegalArgumentException here; it is not caught.
        return text == null ? "" : new String(Base64.decode(text, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }

    // Camera files, under <external storage>/SmartCare2/<camera id>/

    private static String getCameraPath(String cameraId) {
        // The path ends with a separator, so callers append bare names.
        return Environment.getExternalStorageDirectory() + File.separator + "SmartCare2" + File.separator
                + cameraId + File.separator;
    }

    /**
     * The picture the device detail page shows for the camera.
     */
    public static String getSnapshotPath(String cameraId) {
        return getCameraPath(cameraId) + "snapshot.jpg";
    }

    /**
     * The player saves its last frame here, and the detail page shows it as the snapshot.
     */
    public static String getLastSenceFilePath(String cameraId) {
        // This is the same file as the snapshot, so each saved last frame replaces the snapshot.
        return getSnapshotPath(cameraId);
    }

    public static String getPicturesPath(String cameraId) {
        return getCameraPath(cameraId) + "pic" + File.separator;
    }

    public static String getVideosPath(String cameraId) {
        return getCameraPath(cameraId) + "video" + File.separator;
    }

    public static String getVideoThumbsPath(String cameraId) {
        return getCameraPath(cameraId) + "video-thumb" + File.separator;
    }

    public static String createVideoName(String cameraId) {
        // The name is unique only per millisecond. The video and its thumbnail take this same name
        // with .mp4 and .jpg, which is how they pair.
        return cameraId + "_" + System.currentTimeMillis();
    }

    public static String getVideoFilePath(String cameraId, String videoName) {
        return getVideosPath(cameraId) + videoName + ".mp4";
    }

    public static String getVideoThumbPath(String cameraId, String videoName) {
        return getVideoThumbsPath(cameraId) + videoName + ".jpg";
    }

    public static String getXmlDataPath(String cameraId) {
        // These data paths have no trailing separator, unlike the folders above.
        return getCameraPath(cameraId) + "xml";
    }

    public static String getPeskDataPath(String cameraId) {
        return getCameraPath(cameraId) + "pesk";
    }

    public static String getFvcDataPath(String cameraId) {
        return getCameraPath(cameraId) + "fvc";
    }

    public static String getEcgDataPath(String cameraId) {
        return getCameraPath(cameraId) + "ecg";
    }

    public static void openDirectory(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(path), "*/*");
        activity.startActivity(Intent.createChooser(intent, path));
    }

    // Text and clicks

    /**
     * A missing name reads as "".
     */
    public static String formatDeviceName(String name) {
        return name == null ? "" : name;
    }

    public static String join(List<String> parts, String separator) {
        // An empty list gives "".
        return TextUtils.join(separator, parts);
    }

    public static String getCopyRightText(Context context) {
        return context.getString(R.string.copy_right_text, context.getString(R.string.app_name));
    }

    /**
     * True for a click that follows the last one within REPEATED_CLICK_MS.
     */
    public static boolean isRepeatedClick() {
        long now = System.currentTimeMillis();
        // The first call compares with 0 and is never repeated. Every call resets the time, so
        // clicks 900 ms apart all count as repeated after the first.
        boolean repeated = now - lastClickTime < REPEATED_CLICK_MS;
        lastClickTime = now;
        return repeated;
    }

    /**
     * The validity check every screen runs on resume. The rule it applies (SmartCareApplication's
     * getSignature hints at the signing certificate) is not in the tree and no key is known, so
     * nothing is ever reported valid. The caller acts on no answer.
     */
    public static boolean verify() {
        return false;
    }
}
