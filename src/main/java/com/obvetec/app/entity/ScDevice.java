/*
 * Holds one device as a Sugar ORM row that is filled field by field through setters. It carries
 * common columns plus per-type sensor and control values; fields a device type does not use keep
 * their defaults of 0, false or null. Three setters take a byte and widen it into an int column.
 */
package com.obvetec.app.entity;

import com.orm.SugarRecord;

/**
 * Locally stored device of a family. DbHelper.mergeLocalDeviceWithServer copies the fields from
 * app.device.* and sets deviceType to the app's type code (1 gateway, 2 multisensor, 3 door,
 * 4 water, 5 socket, 7 camera, 8 smoke, 9 gas, 10 light, 12 PTZ camera). Sugar stores no byte
 * fields, so the byte values are kept as ints.
 */
public class ScDevice extends SugarRecord {

    /**
     * Device uuid used by DbHelper.getDeviceById to find this row.
     */
    String deviceId;
    int deviceType;
    String deviceName;
    String deviceVersion;
    /**
     * A numeric version kept beside the display string deviceVersion.
     */
    int deviceVersionNum;
    int deviceStatus;
    /**
     * This is the device's own online flag; DeviceDetailActivity also checks the gateway's flag
     * before treating the device as online.
     */
    boolean online;
    int recipeType;
    int recipeId;
    int deviceProtocolVersion;
    String deviceManufactureString;
    /**
     * A float column, so it keeps any fractional voltage.
     */
    float batVol;
    /**
     * The family this device belongs to, set by setFamily.
     */
    String family;
    /**
     * Reporting intervals for the multisensor's accelerometer, infrared, humidity and temperature
     * channels, stored as plain ints.
     */
    int multiAcceInterval;
    int multiInfrInterval;
    int multiHumiInterval;
    int multiTempInterval;
    /**
     * The multisensor's latest temperature and humidity readings, kept as ints.
     */
    int multiTemperature;
    int multiHumidity;
    boolean multiInfrared;
    boolean multiAcceleration;
    boolean doorOpenStatus;
    boolean waterLeak;
    boolean socketPowerOn;
    /**
     * Gateway admin credentials, stored on the row like any other column.
     */
    String adminUser;
    String adminUserPassword;
    int gatewayVolume;
    boolean smokeAlarm;
    boolean gasAlarm;
    boolean lightOn;
    int lightBrightness;

    /**
     * Sugar ORM builds rows through this no-argument constructor.
     */
    public ScDevice() {
    }

    /**
     * The grid order of the home screen follows the type code, so the gateway comes first.
     */
    public int getStaticOrder() {
        // This returns the stored type code unchanged, so devices of the same type tie and their
        // relative order is left to the sort that uses it.
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public int getDeviceVersionNum() {
        return deviceVersionNum;
    }

    public void setDeviceVersionNum(int deviceVersionNum) {
        this.deviceVersionNum = deviceVersionNum;
    }

    public void setDeviceStatus(byte deviceStatus) {
        // A byte widens with its sign preserved, so (byte) 0xF0 is stored as -16, not 240. The
        // same holds for recipeType and deviceProtocolVersion.
        this.deviceStatus = deviceStatus;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setRecipeType(byte recipeType) {
        // Widening keeps the sign, so a negative recipe type byte stays negative in the int
        // column.
        this.recipeType = recipeType;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setDeviceProtocolVersion(byte deviceProtocolVersion) {
        // Stored as an int column holding the signed byte value.
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public String getDeviceManufactureString() {
        return deviceManufactureString;
    }

    public void setDeviceManufactureString(String deviceManufactureString) {
        this.deviceManufactureString = deviceManufactureString;
    }

    public float getBatVol() {
        return batVol;
    }

    public void setBatVol(float batVol) {
        this.batVol = batVol;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setMultiAcceInterval(int multiAcceInterval) {
        this.multiAcceInterval = multiAcceInterval;
    }

    public int getMultiInfrInterval() {
        return multiInfrInterval;
    }

    public void setMultiInfrInterval(int multiInfrInterval) {
        this.multiInfrInterval = multiInfrInterval;
    }

    public int getMultiHumiInterval() {
        return multiHumiInterval;
    }

    public void setMultiHumiInterval(int multiHumiInterval) {
        this.multiHumiInterval = multiHumiInterval;
    }

    public int getMultiTempInterval() {
        return multiTempInterval;
    }

    public void setMultiTempInterval(int multiTempInterval) {
        this.multiTempInterval = multiTempInterval;
    }

    public int getMultiTemperature() {
        return multiTemperature;
    }

    public void setMultiTemperature(int multiTemperature) {
        this.multiTemperature = multiTemperature;
    }

    public int getMultiHumidity() {
        return multiHumidity;
    }

    public void setMultiHumidity(int multiHumidity) {
        this.multiHumidity = multiHumidity;
    }

    public boolean isMultiInfrared() {
        return multiInfrared;
    }

    public void setMultiInfrared(boolean multiInfrared) {
        this.multiInfrared = multiInfrared;
    }

    public void setMultiAcceleration(boolean multiAcceleration) {
        this.multiAcceleration = multiAcceleration;
    }

    public boolean isDoorOpenStatus() {
        return doorOpenStatus;
    }

    public void setDoorOpenStatus(boolean doorOpenStatus) {
        this.doorOpenStatus = doorOpenStatus;
    }

    public boolean isWaterLeak() {
        return waterLeak;
    }

    public void setWaterLeak(boolean waterLeak) {
        this.waterLeak = waterLeak;
    }

    public boolean isSocketPowerOn() {
        return socketPowerOn;
    }

    public void setSocketPowerOn(boolean socketPowerOn) {
        this.socketPowerOn = socketPowerOn;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getAdminUserPassword() {
        return adminUserPassword;
    }

    public void setAdminUserPassword(String adminUserPassword) {
        this.adminUserPassword = adminUserPassword;
    }

    public int getGatewayVolume() {
        return gatewayVolume;
    }

    public void setGatewayVolume(int gatewayVolume) {
        this.gatewayVolume = gatewayVolume;
    }

    public boolean isSmokeAlarm() {
        return smokeAlarm;
    }

    public void setSmokeAlarm(boolean smokeAlarm) {
        this.smokeAlarm = smokeAlarm;
    }

    public boolean isGasAlarm() {
        return gasAlarm;
    }

    public void setGasAlarm(boolean gasAlarm) {
        this.gasAlarm = gasAlarm;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void setLightOn(boolean lightOn) {
        this.lightOn = lightOn;
    }

    public int getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(int lightBrightness) {
        this.lightBrightness = lightBrightness;
    }
}
