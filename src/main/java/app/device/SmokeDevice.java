/*
 * Smoke sensor record adding an alarm flag and a voltage field that the overridden getBatVol and
 * setBatVol use instead of the base batVol.
 */
package app.device;

public class SmokeDevice extends Device {

    boolean alarmOn;

    float batVol4; // 电池电压

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    @Override
    public float getBatVol() {
        return batVol4;
    }

    @Override
    public void setBatVol(float batVol) {
        this.batVol4 = batVol;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // Alarm is copied only when true and voltage only when nonzero, so a merge can raise the
        // alarm but never clear it.
        if (newDevice != null && newDevice instanceof SmokeDevice) {
            SmokeDevice device = (SmokeDevice) newDevice;

            if(device.isAlarmOn()){
                setAlarmOn(device.isAlarmOn());
            }

            if(0d!=device.getBatVol()){
                setBatVol(device.getBatVol());
            }

        }
    }

    @Override
    public String toString() {
        return "SmokeDevice{" +
                "alarmOn=" + alarmOn +
                ", batVol=" + batVol4 +
                "}_" + super.toString();
    }
}
