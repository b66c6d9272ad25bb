/*
 * Camera record that adds an admin user and password to the common Device fields; SmokeAlarmDevice
 * extends it and shares both fields and the merge below.
 */
package app.device;

public class CameraDevice extends Device {

    String adminUser; // 管理员用户名
    String adminPassword; // 管理员密码

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    @Override
    public void updateFrom(Device newDevice) {
        super.updateFrom(newDevice);
        // Credentials are copied only from a camera source and only when non-null, so a merge can
        // replace them but never clear them.
        if (newDevice != null && newDevice instanceof CameraDevice) {
            CameraDevice device = (CameraDevice) newDevice;

            if(device.getAdminPassword()!=null){
                setAdminPassword(device.getAdminPassword());
            }

            if(device.getAdminUser()!=null){
                setAdminUser(device.getAdminUser());
            }
        }
    }

    @Override
    public String toString() {
        // Both credentials appear as plain text in this output.
        return "CameraDevice{" +
                "adminUser=" + adminUser +
                ", adminPassword=" + adminPassword +
                "}_" + super.toString();
    }
}
