/*
 * Gas sensor record adding an alarm flag to the base fields.
 */
package app.device;

public class GasDevice extends Device {

    boolean alarmOn;

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // The flag is copied only when the source has it true, so a merge can raise the alarm but
        // never clear it; setAlarmOn(false) must be called directly for that.
        if (newDevice != null && newDevice instanceof GasDevice) {
            GasDevice device = (GasDevice) newDevice;

            if(device.isAlarmOn()){
                setAlarmOn(device.isAlarmOn());
            }
        }
    }

    @Override
    public String toString() {
        return "GasDevice{" +
                "alarmOn=" + alarmOn +
                "}_" + super.toString();
    }
}
