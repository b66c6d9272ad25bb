package hsl.p2pipcam.activity;

/**
 * The camera that DevicePlayActivity shows when it is opened without an "id".
 */
public class TestActivity extends BaseActivity {
	/**
	 * This field is static and mutable: whichever code set it last decides the camera that opens
	 * without an "id".
	 */
	public static long deviceId;
}
