package app.gateway;

/**
 * A sensor-status push or phone-state reply: device type, status, last online and last
 * activation times, network status.
 */
public class PhoneState {
    /**
     * Fields are package-private and have no getters, so only code in app.gateway can read them.
     */
    byte deviceType;
    byte status;
    int lastOnlineTime;
    int lastActivationTime;
    byte networkStatus;

    public PhoneState(byte deviceType, byte status, int lastOnlineTime, int lastActivationTime, byte networkStatus) {
        this.deviceType = deviceType;
        this.status = status;
        this.lastOnlineTime = lastOnlineTime;
        this.lastActivationTime = lastActivationTime;
        this.networkStatus = networkStatus;
    }
}
