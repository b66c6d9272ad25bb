/*
 * Holds a device's MAC address, name and one-byte type behind getters; the two-argument
 * constructor sets the type to 0.
 */
package app.gateway;

public class DeviceIdentity {

    String address;
    String name;
    byte type;

    public DeviceIdentity(String macAddress, String deviceName, byte type) {
        address = macAddress;
        name = deviceName;
        this.type = type;
    }

    public DeviceIdentity(String macAddress, String deviceName) {
        address = macAddress;
        name = deviceName;
        type = 0x0;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public byte getType() {
        return type;
    }
}
