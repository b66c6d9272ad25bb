/*
 * Light record adding an on flag and an int brightness to the base fields, both merged in
 * updateFrom.
 */
package app.device;

public class LightDevice extends Device {

    boolean on;

    int brightness;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // Only true and nonzero source values are copied, so a merge can switch the light on or
        // change brightness but never switch it off or set brightness to 0.
        if (newDevice != null && newDevice instanceof LightDevice) {
            LightDevice device = (LightDevice) newDevice;

            if(device.isOn()){
                setOn(device.isOn());
            }

            if(device.getBrightness()!=0){
                setBrightness(device.getBrightness());
            }
        }
    }

    @Override
    public String toString() {
        return "LightDevice{" +
                "on=" + on +
                ", brightness=" + brightness +
                "}_" + super.toString();
    }
}
