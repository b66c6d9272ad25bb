/*
 * Gateway record adding a byte volume to the base fields.
 */
package app.device;

public class GatewayDevice extends Device {

    byte volume;

    public byte getVolume() {
        return volume;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        if (newDevice != null && newDevice instanceof GatewayDevice) {
            GatewayDevice device = (GatewayDevice) newDevice;

            // Volume 0 counts as unset, so a merge copies any other value, negative bytes
            // included, but can never set volume to 0.
            if(device.getVolume()!=0){
                setVolume(device.getVolume());
            }
        }
    }

    @Override
    public String toString() {
        return "GatewayDevice{" +
                "volume=" + volume +
                "}_" + super.toString();
    }
}
