/*
 * Static table from a signed byte attribute id to its name; getAttrName looks the id up and
 * returns null for any id with no entry.
 */
package app.device;

import java.util.HashMap;
import java.util.Map;

/**
 * 将属性id转换成属性名称
 */
public class DeviceAttributeNames {
    /**
     * Built once at class load as an anonymous HashMap subclass; keys are boxed Byte, and
     * getAttrName autoboxes its byte argument, so lookups match by byte value.
     */
    private static final Map<Byte, String> names = new HashMap<Byte, String>() {
        {
            put((byte) 1, "door_open");   // 指示门是否打开
            put((byte) 2, "waterlevel_on");  // 指示水浸传感器工作状态
            put((byte) 3, "infrared_on");
            put((byte) 4, "temperature");
            put((byte) 5, "humidity");
            put((byte) 6, "acceleration_on");
            put((byte) 7, "socket_power");
            put((byte) 8, "battery");
            put((byte) 19, "infr_interval");
            put((byte) 20, "temp_interval");
            put((byte) 21, "humi_interval");
            put((byte) 22, "acce_interval");
            put((byte) -17, "firmware_version_number");
            put((byte) -18, "firmware_version_name");
            put((byte) -19, "firmware_manufacture_string");

            put((byte) -127, "socket");
            put((byte) 10, "gas_alarm");
            put((byte) 9, "smoke_alarm");
            put((byte) 11, "light");
            put((byte) 12, "light_brightness");
            put((byte) 13, "light_color");
            put((byte) 0, "online");
        }
    };

    /**
     * Example: ids 14 and 15 have no entry, so both return null.
     */
    public static String getAttrName(byte id){
        return names.get(id);
    }
}
