/*
 * Holds a fuller set of device abilities: a device type, three stream resolution numbers, a
 * smart-connect number and twelve yes/no flags. It can be built from the newer V2 ability
 * response, or from the older response type by mapping the few fields that type carries and
 * filling the rest with fixed values. It can also be built from a JSON string written earlier by
 * getJsonString, which is also what toString returns. Booleans travel through JSON as 1 or 0 and
 * read back true only when their string form is "1". A null response or unparsable JSON leaves all
 * ints 0 and all flags false.
 */
package android.goscam.media.ipc;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAbilityInfoV2 {

    /**
     * Raw device type number; the older-response constructor always sets it to 0.
     */
    private int   c_device_type ;            //设备类型
    private int   un_resolution_0_flag ;        //主码流的分辨率
    private int   un_resolution_1_flag ;        //第一辅码流的分辨率
    private int   un_resolution_2_flag ;        //第二辅码流的分辨率
    private boolean c_encrypted_ic_flag;     //加密芯片
    private boolean c_pir_flag ;             //是否有pir功能
    private boolean c_ptz_flag ;             //是否带云台
    private boolean c_mic_flag ;             //是否带助听功能
    private boolean c_speaker_flag ;         //是否带对讲功能
    private boolean c_sd_flag ;              //是否带SD卡
    private boolean c_temperature_flag ;     //是否带温度
    private boolean c_timezone_flag ;        //是否带本地时区设置功能
    private boolean c_night_vison_flag ;     //是否有黑夜功能
    private boolean ethernet_flag;           //是否支持以太网接口设置
    /**
     * This field is kept as an int, not a boolean, so its getter returns the raw number; the
     * older-response constructor sets it to 1.
     */
    private int   c_smart_connect_flag;      //一机多主功能
    private boolean c_motion_detection_flag;   //是否有motion detection
    private boolean c_record_duration_flag;

    /**
     * These static keys are shared by getJsonString and the JSON constructor; changing one means
     * strings stored under the old key no longer fill that field.
     */
    private static final String PREFIX = "ability_";
    private final static String C_DEVICE_TYPE = PREFIX + "c_device_type";
    private final static String UN_RESOLUTION_0_FLAG = PREFIX + "un_resolution_0_flag";
    private final static String UN_RESOLUTION_1_FLAG = PREFIX + "un_resolution_1_flag";
    private final static String UN_RESOLUTION_2_FLAG = PREFIX + "un_resolution_2_flag";
    private final static String C_ENCRYPTED_IC_FLAG = PREFIX + "c_encrypted_ic_flag";
    private final static String C_PIR_FLAG = PREFIX + "c_pir_flag";
    private final static String C_PTZ_FLAG = PREFIX + "c_ptz_flag";
    private final static String C_MIC_FLAG = PREFIX + "c_mic_flag";
    private final static String C_SPEAKER_FLAG = PREFIX + "c_speaker_flag";
    private final static String C_SD_FLAG = PREFIX + "c_sd_flag";
    private final static String C_TEMPERATURE_FLAG = PREFIX + "c_temperature_flag";
    private final static String C_TIMEZONE_FLAG = PREFIX + "c_timezone_flag";
    /**
     * The key keeps the spelling vison, matching the field, and stored JSON uses this exact text.
     */
    private final static String C_NIGHT_VISON_FLAG = PREFIX + "c_night_vison_flag";
    private final static String ETHERNET_FLAG = PREFIX + "ethernet_flag";
    private final static String C_SMART_CONNECT_FLAG = PREFIX + "c_smart_connect_flag";
    private final static String C_MOTION_DETECTION_FLAG = PREFIX + "c_motion_detection_flag";
    private final static String C_RECORD_DURATION_FLAG = PREFIX + "c_record_duration_flag";

    /**
     * Copies the V2 response field by field: the device type, the three resolutions and smart
     * connect keep their raw values, while each other flag is true only when it equals exactly 1.
     */
    public DeviceAbilityInfoV2(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 abilityResp) {
        // With a null response the object keeps Java defaults, 0 and false.
        if(abilityResp == null)
            return;
        c_device_type = abilityResp.c_device_type;
        un_resolution_0_flag = abilityResp.un_resolution_0_flag;
        un_resolution_1_flag = abilityResp.un_resolution_1_flag ;
        un_resolution_2_flag = abilityResp.un_resolution_2_flag ;
        this.c_encrypted_ic_flag = abilityResp.c_encrypted_ic_flag == 1;
        this.c_pir_flag = abilityResp.c_pir_flag == 1;
        this.c_ptz_flag = abilityResp.c_ptz_flag == 1;
        this.c_mic_flag = abilityResp.c_mic_flag == 1;
        this.c_speaker_flag = abilityResp.c_speaker_flag == 1;
        this.c_sd_flag = abilityResp.c_sd_flag == 1;
        this.c_temperature_flag = abilityResp.c_temperature_flag == 1;
        this.c_timezone_flag = abilityResp.c_timezone_flag == 1;
        this.c_night_vison_flag = abilityResp.c_night_vison_flag == 1;
        this.ethernet_flag = abilityResp.ethernet_flag == 1;
        this.c_smart_connect_flag = abilityResp.c_smart_connect_flag;
        this.c_motion_detection_flag = abilityResp.c_motion_detection_flag == 1;
        this.c_record_duration_flag = abilityResp.c_record_duration_flag == 1;
    }

    /**
     * Builds the same shape from the older response, which supplies only the resolutions and the
     * ptz, mic and speaker flags.
     */
    public DeviceAbilityInfoV2(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp abilityResp) {
        if(abilityResp == null)
            return;
        c_device_type = 0;
        un_resolution_0_flag = abilityResp.resolution_flag;
        // resolution_sub_flag feeds both the first and second sub-stream, so the two always match
        // for objects built here.
        un_resolution_1_flag = abilityResp.resolution_sub_flag ;
        un_resolution_2_flag = abilityResp.resolution_sub_flag ;
        // The remaining fields get fixed values whatever the device reports. Encrypted chip, pir,
        // temperature, timezone and ethernet are set to false. SD, night vision, motion detection
        // and record duration are set to true, and smart connect is set to 1.
        this.c_encrypted_ic_flag = false;
        this.c_pir_flag = false;
        this.c_ptz_flag = abilityResp.ptz_flag == 1;
        this.c_mic_flag = abilityResp.mic_flag == 1;
        this.c_speaker_flag = abilityResp.speaker_flag == 1;
        this.c_sd_flag = true;
        this.c_temperature_flag = false;
        this.c_timezone_flag = false;
        this.c_night_vison_flag = true;
        this.ethernet_flag = false;
        this.c_smart_connect_flag = 1;
        this.c_motion_detection_flag = true;
        this.c_record_duration_flag = true;
    }

    public DeviceAbilityInfoV2(String abilityJson){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(abilityJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here on a JSON parse error leaves every field at its Java default.
            return;
        }
        // Any key absent from the string falls back to getInt's 0 or getValue's false, so a string
        // lacking some keys still loads.
        c_device_type = getInt(jsonObject, C_DEVICE_TYPE);
        un_resolution_0_flag = getInt(jsonObject, UN_RESOLUTION_0_FLAG);
        un_resolution_1_flag = getInt(jsonObject, UN_RESOLUTION_1_FLAG);
        un_resolution_2_flag = getInt(jsonObject, UN_RESOLUTION_2_FLAG);
        c_encrypted_ic_flag = getValue(jsonObject, C_ENCRYPTED_IC_FLAG);
        c_pir_flag = getValue(jsonObject, C_PIR_FLAG);
        c_ptz_flag = getValue(jsonObject, C_PTZ_FLAG);
        c_mic_flag = getValue(jsonObject, C_MIC_FLAG);
        c_speaker_flag = getValue(jsonObject, C_SPEAKER_FLAG);
        c_sd_flag = getValue(jsonObject, C_SD_FLAG);
        c_temperature_flag = getValue(jsonObject, C_TEMPERATURE_FLAG);
        c_timezone_flag = getValue(jsonObject, C_TIMEZONE_FLAG);
        c_night_vison_flag = getValue(jsonObject, C_NIGHT_VISON_FLAG);
        ethernet_flag = getValue(jsonObject, ETHERNET_FLAG);
        c_smart_connect_flag = getInt(jsonObject, C_SMART_CONNECT_FLAG);
        c_motion_detection_flag = getValue(jsonObject, C_MOTION_DETECTION_FLAG);
        c_record_duration_flag = getValue(jsonObject, C_RECORD_DURATION_FLAG);
    }

    /**
     * Writes every field under its key; the result is what toString returns and what the String
     * constructor reads back.
     */
    public String getJsonString(){
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, C_DEVICE_TYPE, c_device_type);
        put(jsonObject, UN_RESOLUTION_0_FLAG, un_resolution_0_flag);
        put(jsonObject, UN_RESOLUTION_1_FLAG, un_resolution_1_flag);
        put(jsonObject, UN_RESOLUTION_2_FLAG, un_resolution_2_flag);
        put(jsonObject, C_ENCRYPTED_IC_FLAG, c_encrypted_ic_flag);
        put(jsonObject, C_PIR_FLAG, c_pir_flag);
        put(jsonObject, C_PTZ_FLAG, c_ptz_flag);
        put(jsonObject, C_MIC_FLAG, c_mic_flag);
        put(jsonObject, C_SPEAKER_FLAG, c_speaker_flag);
        put(jsonObject, C_SD_FLAG, c_sd_flag);
        put(jsonObject, C_TEMPERATURE_FLAG, c_temperature_flag);
        put(jsonObject, C_TIMEZONE_FLAG, c_timezone_flag);
        put(jsonObject, C_NIGHT_VISON_FLAG, c_night_vison_flag);
        put(jsonObject, ETHERNET_FLAG, ethernet_flag);
        put(jsonObject, C_SMART_CONNECT_FLAG, c_smart_connect_flag);
        put(jsonObject, C_MOTION_DETECTION_FLAG, c_motion_detection_flag);
        put(jsonObject, C_RECORD_DURATION_FLAG, c_record_duration_flag);
        return jsonObject.toString();
    }

    private void put(JSONObject jsonObject, String key, boolean value){
        try {
            // Booleans are written as the ints 1 and 0 rather than JSON true/false, which is the
            // form getValue tests for.
            jsonObject.put(key, value ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void put(JSONObject jsonObject, String key, int value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getString turns a stored int 1 into "1", so values written by put read back true, while a
     * JSON true or 1.0 would read false.
     */
    private boolean getValue(JSONObject jsonObject, String key){
        if(!jsonObject.has(key))
            return false;
        String temp = null;
        try {
            temp = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return temp.equals("1");
    }

    /**
     * Unlike DeviceAbilityInfo's getInt, which defaults to 720, a missing or non-numeric value
     * here yields 0.
     */
    private int getInt(JSONObject jsonObject, String key){
        if(!jsonObject.has(key))
            return 0;
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The setters below only assign the field; a change shows up in JSON on the next getJsonString
     * or toString call.
     */
    public int getC_device_type() {
        return c_device_type;
    }

    public void setC_device_type(int c_device_type) {
        this.c_device_type = c_device_type;
    }

    public int getUn_resolution_0_flag() {
        return un_resolution_0_flag;
    }

    public void setUn_resolution_0_flag(int un_resolution_0_flag) {
        this.un_resolution_0_flag = un_resolution_0_flag;
    }

    public int getUn_resolution_1_flag() {
        return un_resolution_1_flag;
    }

    public void setUn_resolution_1_flag(int un_resolution_1_flag) {
        this.un_resolution_1_flag = un_resolution_1_flag;
    }

    public int getUn_resolution_2_flag() {
        return un_resolution_2_flag;
    }

    public void setUn_resolution_2_flag(int un_resolution_2_flag) {
        this.un_resolution_2_flag = un_resolution_2_flag;
    }

    public boolean isC_encrypted_ic_flag() {
        return c_encrypted_ic_flag;
    }

    public void setC_encrypted_ic_flag(boolean c_encrypted_ic_flag) {
        this.c_encrypted_ic_flag = c_encrypted_ic_flag;
    }

    public boolean isC_pir_flag() {
        return c_pir_flag;
    }

    public void setC_pir_flag(boolean c_pir_flag) {
        this.c_pir_flag = c_pir_flag;
    }

    public boolean isC_ptz_flag() {
        return c_ptz_flag;
    }

    public void setC_ptz_flag(boolean c_ptz_flag) {
        this.c_ptz_flag = c_ptz_flag;
    }

    public boolean isC_mic_flag() {
        return c_mic_flag;
    }

    public void setC_mic_flag(boolean c_mic_flag) {
        this.c_mic_flag = c_mic_flag;
    }

    public boolean isC_speaker_flag() {
        return c_speaker_flag;
    }

    public void setC_speaker_flag(boolean c_speaker_flag) {
        this.c_speaker_flag = c_speaker_flag;
    }

    public boolean isC_sd_flag() {
        return c_sd_flag;
    }

    public void setC_sd_flag(boolean c_sd_flag) {
        this.c_sd_flag = c_sd_flag;
    }

    public boolean isC_temperature_flag() {
        return c_temperature_flag;
    }

    public void setC_temperature_flag(boolean c_temperature_flag) {
        this.c_temperature_flag = c_temperature_flag;
    }

    public boolean isC_timezone_flag() {
        return c_timezone_flag;
    }

    public void setC_timezone_flag(boolean c_timezone_flag) {
        this.c_timezone_flag = c_timezone_flag;
    }

    public boolean isC_night_vison_flag() {
        return c_night_vison_flag;
    }

    public void setC_night_vison_flag(boolean c_night_vison_flag) {
        this.c_night_vison_flag = c_night_vison_flag;
    }

    public boolean isEthernet_flag() {
        return ethernet_flag;
    }

    public void setEthernet_flag(boolean ethernet_flag) {
        this.ethernet_flag = ethernet_flag;
    }

    /**
     * Despite the is prefix, this returns the int value, since the field is not a boolean.
     */
    public int isC_smart_connect_flag() {
        return c_smart_connect_flag;
    }

    public void setC_smart_connect_flag(int c_smart_connect_flag) {
        this.c_smart_connect_flag = c_smart_connect_flag;
    }

    public boolean isC_motion_detection_flag() {
        return c_motion_detection_flag;
    }

    public void setC_motion_detection_flag(boolean c_motion_detection_flag) {
        this.c_motion_detection_flag = c_motion_detection_flag;
    }

    public boolean isC_record_duration_flag() {
        return c_record_duration_flag;
    }

    public void setC_record_duration_flag(boolean c_record_duration_flag) {
        this.c_record_duration_flag = c_record_duration_flag;
    }

    /**
     * Gives the same JSON text as getJsonString, so printing the object shows its stored form.
     */
    @Override
    public String toString() {
        return getJsonString();
    }
}
