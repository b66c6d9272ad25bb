/*
 * Translates between byte type codes and Device subclasses: protocolToTypeCode turns a protocol
 * byte into a type code, createDevice builds the matching object, and getTypeCode reads the code
 * back from an object. convertDevice combines them to swap a plain Device for the right subclass
 * once a protocol byte shows its kind. A code with no subclass gives a plain Device, which
 * getTypeCode reports as 0.
 */
package app.device;

public class DeviceFactory {

    /**
     * Any code not listed, 0 included, yields a base Device.
     */
    public static Device createDevice(byte deviceType){
        Device device;
        switch (deviceType) {
            case 1:
                device = new DoorDevice();
                break;
            case 4:
                device = new MultiFunctionDevice();
                break;
            case -32:
                device = new GatewayDevice();
                break;
            case 2:
                device = new WaterLevelDevice();
                break;
            case 3:
                device = new SocketDevice();
                break;
            case 6:
                device = new GasDevice();
                break;
            case 5:
                device = new SmokeDevice();
                break;
            case 7:
                device = new LightDevice();
                break;
            case 8:
                device = new CameraDevice();
                break;
            // protocolToTypeCode never returns 9, so a SmokeAlarmDevice comes only from a direct
            // createDevice(9) call.
            case 9:
                device = new SmokeAlarmDevice();
                break;
            default:
                device = new Device();
                break;
        }

        return device;
    }

    /**
     * Example: protocol byte 20 maps to code 4 and yields a MultiFunctionDevice; an unmapped byte
     * maps to 0 and yields a base Device.
     */
    public static Device createDeviceFromProtocol(byte protocolType){
        byte deviceType = protocolToTypeCode(protocolType);
        return createDevice(deviceType);
    }

    public static Device convertDevice(Device old, byte protocolType){
        // 原对象类型未知而协议对应已知类型时，换成对应类型的对象并复制基本信息
        byte oldTypeCode = getTypeCode(old);
        byte newTypeCode = protocolToTypeCode(protocolType);
        Device device = old;
        // Only an object of no known subclass (code 0) is replaced, and only when the protocol is
        // known; an object that already has a subclass is returned unchanged even if the protocol
        // points to another kind.
        if(oldTypeCode==0 && newTypeCode!=0){
            device = createDevice(newTypeCode);
            // Common fields are copied one by one; manufacturer text and protocol version are not
            // carried over.
            device.setDeviceId(old.getDeviceId());
            device.setDeviceName(old.getDeviceName());
            device.setDeviceStatus(old.getDeviceStatus());
            device.setRecipeType(old.getRecipeType());
            device.setRecipeId(old.getRecipeId());
            device.setDeviceVersionNum(old.getDeviceVersionNum());
            device.setDeviceVersion(old.getDeviceVersion());
            device.setOnline(old.isOnline());
            device.setBatVol(old.getBatVol());
        }
        return device;
    }

    public static byte getTypeCode(Device device){
        // Branches are tested in order; SmokeAlarmDevice is also a CameraDevice, so the camera
        // branch excludes it. Every branch assigns, so the initial -32 never survives, and null or
        // a base Device gives 0.
        byte code = -32;
        if(device instanceof DoorDevice){
            code = 1;
        }else if(device instanceof GatewayDevice){
            code = -32;
        }else if(device instanceof MultiFunctionDevice){
            code = 4;
        }else if(device instanceof WaterLevelDevice){
            code = 2;
        }else if(device instanceof SocketDevice){
            code = 3;
        }else if(device instanceof SmokeDevice){
            code = 5;
        }else if(device instanceof GasDevice){
            code = 6;
        }else if(device instanceof LightDevice){
            code = 7;
        }else if(device instanceof CameraDevice && !(device instanceof SmokeAlarmDevice) ){
            code = 8;
        }else if(device instanceof SmokeAlarmDevice){
            code = 9;
        }else{
            code = 0;
        }
        return code;
    }

    /**
     * 将协议类型转换为设备类型代码
     */
    private static byte protocolToTypeCode(byte protocolType){
        // Several protocol bytes share a type: 3 to 6 and 19 to 22 give 4, 7 and -127 give 3, 11
        // and 12 give 7, -32 and 15 give -32; any other byte gives 0.
        byte typeCode = -32;
        switch (protocolType) {
            case 2:
                typeCode = 2;
                break;
            case 1:
                typeCode = 1;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 19:
            case 20:
            case 21:
            case 22:
                typeCode = 4;
                break;
            case 7:
            case -127:
                typeCode = 3;
                break;
            case 11:
            case 12:
                typeCode = 7;
                break;
            case -32:
            case 15:
                typeCode = -32;
                break;
            case 10:
                typeCode = 6;
                break;
            case 9:
                typeCode = 5;
                break;
            case 14:
                typeCode = 8;
                break;
            default:
                typeCode = 0;
                break;
        }
        return typeCode;
    }

}
