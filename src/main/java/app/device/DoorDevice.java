/*
 * Door sensor record adding an open flag and a voltage field that the overridden getBatVol and
 * setBatVol use in place of the base batVol.
 */
package app.device;

public class DoorDevice extends Device {

    boolean open;

    float batVol2;  // 电池电压


    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }


    @Override
    public float getBatVol() {
        return batVol2;
    }

    @Override
    public void setBatVol(float batVol) {
        this.batVol2 = batVol;
    }


    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // After the base merge, open is copied only when true, so a merge cannot mark the door
        // closed; voltage is copied only when nonzero.
        if (newDevice != null && newDevice instanceof DoorDevice) {
            DoorDevice device = (DoorDevice) newDevice;

            if(device.isOpen()){
                setOpen(device.isOpen());
            }

            if(0d!=device.getBatVol()){
                setBatVol(device.getBatVol());
            }

        }
    }

    @Override
    public String toString() {
        return "DoorDevice{" +
                "open=" + open +
                ", batVol=" + batVol2 +
                "}_" + super.toString();
    }
}
