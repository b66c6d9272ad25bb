package com.obvetec.app.entity;

/**
 * Maps the type codes of app.device.DeviceFactory to the app's device types stored in ScDevice
 * (the codes DbHelper.mergeLocalDeviceWithServer writes).
 */
public class ScDeviceType {

    /**
     * Returns 0 for a code with no app device type.
     */
    public static int getScDeviceTypeFromDeviceType(int deviceType) {
        // -32 is the gateway, so 4 (multisensor) maps to 2 and 8 (camera) to 7. No code maps to 6
        // or 11.
        switch (deviceType) {
            case -32:
                return 1;
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 2;
            case 5:
                return 8;
            case 6:
                return 9;
            case 7:
                return 10;
            case 8:
                return 7;
            case 9:
                return 12;
            default:
                // Such a device gets type 0 and, in getStaticOrder, sorts ahead of the gateway.
                return 0;
        }
    }
}
