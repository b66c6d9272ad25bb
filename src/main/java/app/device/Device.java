/*
 * Base record for one device: id, version, status, name, online flag, recipe, battery voltage and
 * manufacturer text. Every subclass override of updateFrom calls this version first, so a merge
 * fills the common fields before the subclass fields. Several subclasses also override getBatVol
 * and setBatVol to keep voltage in their own field, and the merge here reads and writes voltage
 * through those accessors.
 */
package app.device;

public class Device {

    /**
     * 200 marks the voltage as not set: updateFrom skips a source voltage equal to 200, so change
     * both together.
     */
    float batVol = 200f;

    String deviceId; // 设备具体的id

    int deviceVersionNum;  // 设备的版本数字

    String deviceVersion; // 设备的版本字符串

    byte deviceStatus; //设备在SDK中的状态

    String deviceName;

    boolean online;

    byte recipeType;
    int recipeId;


    byte deviceProtocolVersion;

    String deviceManufactureString;

    public String getDeviceManufactureString() {
        return deviceManufactureString;
    }

    public void setDeviceManufactureString(String deviceManufactureString) {
        this.deviceManufactureString = deviceManufactureString;
    }

    public byte getDeviceProtocolVersion() {
        return deviceProtocolVersion;
    }

    public void setDeviceProtocolVersion(byte deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public byte getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(byte deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getDeviceVersionNum() {
        return deviceVersionNum;
    }

    public void setDeviceVersionNum(int deviceVersionNum) {
        this.deviceVersionNum = deviceVersionNum;
    }

    public byte getRecipeType() {
        return recipeType;
    }

    public void setRecipeType(byte recipeType) {
        this.recipeType = recipeType;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    /**
     * 电池电压
     */
    public float getBatVol() {
        return batVol;
    }

    public void setBatVol(float batVol) {
        this.batVol = batVol;
    }

    /**
     * Partial merge from newDevice: a field is copied only when the source holds a non-default
     * value (non-null, nonzero, true, or a voltage other than 200), so a merge can never clear a
     * field, set a number back to 0 or mark a device offline. deviceProtocolVersion is never
     * copied.
     */
    public void updateFrom(Device newDevice) {
        // The instanceof test holds for every non-null Device, so in practice only a null source
        // leaves this object unchanged.
        if (newDevice != null && newDevice instanceof Device) {
            if(newDevice.getDeviceId()!=null){
                setDeviceId(newDevice.getDeviceId());
            }
            if(newDevice.getDeviceVersionNum()!=0){
                setDeviceVersionNum(newDevice.getDeviceVersionNum());
            }
            if(newDevice.getDeviceVersion()!=null){
                setDeviceVersion(newDevice.getDeviceVersion());
            }
            if(newDevice.getDeviceManufactureString()!=null){
                setDeviceManufactureString(newDevice.getDeviceManufactureString());
            }
            if(newDevice.getDeviceStatus()!=0){
                setDeviceStatus(newDevice.getDeviceStatus());
            }
            if(newDevice.getDeviceName()!=null){
                setDeviceName(newDevice.getDeviceName());
            }
            if(newDevice.isOnline()){
                setOnline(newDevice.isOnline());
            }
            if(newDevice.getRecipeType()!=0){
                setRecipeType(newDevice.getRecipeType());
            }
            if(newDevice.getRecipeId()!=0){
                setRecipeId(newDevice.getRecipeId());
            }
            // Example: a source still at the default 200 leaves this voltage as it is; a source
            // with 3.1 replaces it.
            if(newDevice.getBatVol()!=200){
                setBatVol(newDevice.getBatVol());
            }
        }
    }

    @Override
    public String toString() {
        // Prints the batVol field, not getBatVol, so subclasses that keep voltage in their own
        // field show this field here, 200 unless it was assigned directly.
        return "Device{" +
                "batVol=" + batVol +
                ", deviceId='" + deviceId + '\'' +
                ", deviceVersionNum=" + deviceVersionNum +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", deviceStatus=" + deviceStatus +
                ", deviceName='" + deviceName + '\'' +
                ", online=" + online +
                ", recipeType=" + recipeType +
                ", recipeId=" + recipeId +
                ", deviceProtocolVersion=" + deviceProtocolVersion +
                ", deviceManufactureString='" + deviceManufactureString + '\'' +
                '}';
    }
}
