/*
 * Record for a combined sensor holding infrared and acceleration flags, temperature and humidity
 * readings, four interval settings and its own battery voltage. DeviceFactory makes it for type
 * code 4. updateFrom runs the base merge first, then copies each of these fields only when the
 * source value is true or nonzero.
 */
package app.device;

/**
 * all in one
 */
public class MultiFunctionDevice extends Device {

    /**
     * Readings are ints; updateFrom treats 0 as unset, so a real reading of 0 from a source is
     * dropped and the old value kept.
     */
    boolean infrared;
    int temperature;
    int humidity;
    boolean acceleration;

    /**
     * Interval settings, where 0 likewise means unset to updateFrom.
     */
    int infrInterval;
    int tempInterval;
    int humiInterval;
    int acceInterval;

    /**
     * Starts at 0, not the base 200; the overridden voltage accessors read and write this field
     * and leave the base batVol untouched.
     */
    float batVol3; // 电池电压

    public MultiFunctionDevice(){
        super();
    }

    public boolean isInfrared() {
        return infrared;
    }

    public void setInfrared(boolean infrared) {
        this.infrared = infrared;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public boolean isAcceleration() {
        return acceleration;
    }

    public void setAcceleration(boolean acceleration) {
        this.acceleration = acceleration;
    }


    public int getInfrInterval() {
        return infrInterval;
    }

    public void setInfrInterval(int infrInterval) {
        this.infrInterval = infrInterval;
    }

    public int getTempInterval() {
        return tempInterval;
    }

    public void setTempInterval(int tempInterval) {
        this.tempInterval = tempInterval;
    }

    public int getHumiInterval() {
        return humiInterval;
    }

    public void setHumiInterval(int humiInterval) {
        this.humiInterval = humiInterval;
    }

    public int getAcceInterval() {
        return acceInterval;
    }

    public void setAcceInterval(int acceInterval) {
        this.acceInterval = acceInterval;
    }

    @Override
    public float getBatVol() {
        return batVol3;
    }

    @Override
    public void setBatVol(float batVol) {
        this.batVol3 = batVol;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // A source of another type updates only the base fields.
        if (newDevice != null && newDevice instanceof MultiFunctionDevice) {
            MultiFunctionDevice device = (MultiFunctionDevice) newDevice;

            if(device.isInfrared()){
               setInfrared(device.isInfrared());
            }

            // Example: a source with temperature 0 and humidity 45 keeps the current temperature
            // and sets humidity to 45.
            if(device.getTemperature()!=0){
               setTemperature(device.getTemperature());
            }

            if(device.getHumidity()!=0){
               setHumidity(device.getHumidity());
            }

            if(device.isAcceleration()){
                setAcceleration(device.isAcceleration());
            }

            if(device.getInfrInterval()!=0){
               setInfrInterval(device.getInfrInterval());
            }

            if(device.getTempInterval()!=0){
               setTempInterval(device.getTempInterval());
            }

            if(device.getHumiInterval()!=0){
                setHumiInterval(device.getHumiInterval());
            }

            if(device.getAcceInterval()!=0){
               setAcceInterval(device.getAcceInterval());
            }

            // The float is widened and compared with 0d, so both 0 and -0 count as unset.
            if(0d!=device.getBatVol()){
                setBatVol(device.getBatVol());
            }

        }
    }

    @Override
    public String toString() {
        // Prints batVol3 and deviceVersion here, and the base text after '_' prints the version
        // again.
        return "MultiFunctionDevice{" +
                "infrared=" + infrared +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", acceleration=" + acceleration +
                ", infrInteval=" + infrInterval +
                ", tempInterval=" + tempInterval +
                ", humiInterval=" + humiInterval +
                ", acceInterval=" + acceInterval +
                ", batVol=" + batVol3 +
                ", version=" + deviceVersion +
                "}_" + super.toString();
    }
}
