package hsl.p2pipcam.activity;

/**
 * The camera's settings, opened from the live view's settings button.
 */
public class DeviceSettingsActivity extends BaseActivity {
}
