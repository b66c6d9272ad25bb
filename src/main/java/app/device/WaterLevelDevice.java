/*
 * Water level sensor record adding an on flag and a voltage field that the overridden getBatVol
 * and setBatVol use instead of the base batVol.
 */
package app.device;

public class WaterLevelDevice extends Device {

    boolean on; //标识

    float batVol5; //电池电压

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public float getBatVol() {
        return batVol5;
    }

    @Override
    public void setBatVol(float batVol) {
        this.batVol5 = batVol;
    }


    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // On is copied only when true and voltage only when nonzero, so a merge cannot turn the
        // flag off or set the voltage to 0.
        if (newDevice != null && newDevice instanceof WaterLevelDevice) {
            WaterLevelDevice device = (WaterLevelDevice) newDevice;

            if(device.isOn()){
                setOn(device.isOn());
            }

            if(0d!=device.getBatVol()){
                setBatVol(device.getBatVol());
            }

        }
    }

    @Override
    public String toString() {
        return "WaterLevelDevice{" +
                "on=" + on +
                ", batVol=" + batVol5 +
                "}_" + super.toString();
    }
}
