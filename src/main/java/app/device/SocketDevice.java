/*
 * Socket record adding a power-on flag and an int power value to the base fields.
 */
package app.device;

public class SocketDevice extends Device {

    boolean powerOn;
    int power;

    public boolean isPowerOn() {
        return powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // Only true and nonzero source values are copied, so a merge can switch the socket on or
        // change power but never switch it off or set power to 0.
        if (newDevice != null && newDevice instanceof SocketDevice) {
            SocketDevice device = (SocketDevice) newDevice;

            if(device.isPowerOn()){
                setPowerOn(device.isPowerOn());
            }

            if(device.getPower()!=0){
                setPower(device.getPower());
            }
        }
    }

    @Override
    public String toString() {
        return "SocketDevice{" +
                "powerOn=" + powerOn +
                ", power=" + power +
                "}_" + super.toString();
    }
}
