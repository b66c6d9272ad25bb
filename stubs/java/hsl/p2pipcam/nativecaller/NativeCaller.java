package hsl.p2pipcam.nativecaller;

/**
 * Stand-in for the vendor P2P camera SDK's lower-level caller (not served): a camera's parameter
 * goes to the camera as DeviceSdk.setDeviceParam sends it.
 */
public class NativeCaller {
	public static void SetParam(long id, int command, String json) {
		DeviceSdk.setDeviceParam(id, command, json);
	}
}
