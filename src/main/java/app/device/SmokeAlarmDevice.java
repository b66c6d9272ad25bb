package app.device;

/**
 * 这是烟雾报警器
 *
 */
public class SmokeAlarmDevice extends CameraDevice {
}
