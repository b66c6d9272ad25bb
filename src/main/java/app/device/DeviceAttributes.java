/*
 * Pairs a device id with a map of attribute name to value; the constructor keeps the caller's map
 * object, so later changes to it show through getAttrs, and a null map stays null.
 */
package app.device;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备id及其属性名称与属性值
 */
public class DeviceAttributes {

    Map<String,String> attrs = new HashMap<>();
    String deviceId;

    public DeviceAttributes(String deviceId, Map<String, String> attrs) {
        this.deviceId = deviceId;
        this.attrs = attrs;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }


    @Override
    public String toString() {
        return "DevAttr{" +
                "deviceId='" + deviceId + '\'' + ", attrs" + "=" + attrs + '}';
    }
}
