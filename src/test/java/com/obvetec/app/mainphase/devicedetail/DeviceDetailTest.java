package com.obvetec.app.mainphase.devicedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import app.device.Device;
import app.device.GatewayDevice;
import app.device.LightDevice;
import app.device.SocketDevice;
import app.gateway.GatewayInfo;
import app.gateway.ImageBatch;
import app.manager.DeviceManager;
import app.manager.RecipeManager;
import app.manager.SDKManager;
import app.manager.UserManager;
import app.recipe.Recipe;

import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.loginphase.WelcomeActivity;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.Utils;

import host.AppHost;

import ipcam.SimulatedCamera;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInCloud;
import standin.World;

/**
 * The device detail jobs from the app's start (welcome, login, Home) against the stand-in cloud.
 * As the system would, a screen that the app starts is shown over the one below, and a finished
 * one hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private static final String PASSWORD = "Abc123";
    private static int accounts;
    private final Deque<Screen> screens = new ArrayDeque<>();
    private Application app;
    private World world;
    private String mobile, gateway, door, water, plug, light;
    private long clock;

    @Before
    public void startApp() throws Exception {
        world = StandInCloud.start().world;
        System.loadLibrary("ziven-jni");
        app = RuntimeEnvironment.getApplication();
        AppHost.bindService(app, MqttService.class);
        AppHost.bindService(app, SmartCareService.class);
        mobile = String.format("133%08d", ++accounts);
        AppHost.<String>await(cb -> UserManager.getInstance(app).getSmsVerifyCode(mobile, "registration", null, null, cb));
        AppHost.<String>await(cb -> UserManager.getInstance(app).register(mobile, PASSWORD, world.smsCode(mobile), null, null, cb));
        gateway = "gw" + mobile;
        door = "door" + mobile;
        water = "water" + mobile;
        plug = "plug" + mobile;
        light = "light" + mobile;
        world.addGateway(mobile, gateway, "Home");
        world.deviceInRange(gateway, 1, door, "Front door");
        world.deviceInRange(gateway, 2, water, "Sink");
        world.deviceInRange(gateway, 3, plug, "Lamp plug");
        world.deviceInRange(gateway, 7, light, "Ceiling");

        clock = System.currentTimeMillis();
        show(new Intent(app, WelcomeActivity.class), -1);
        waitFor(() -> top() instanceof LoginActivity);
        ((TextView) find(R.id.etUserName)).setText(mobile);
        ((TextView) find(R.id.etPassword)).setText(PASSWORD);
        tap(R.id.btLogin);
        waitFor(() -> top() instanceof MainActivity);
    }

    @After
    public void closeApp() {
        for (boolean resumed = true; !screens.isEmpty(); resumed = false) {
            close(screens.pop(), resumed);
        }
        SDKManager.getInstance(app).endSDKAndLogout();
    }

    /** A screen and the request code it was started with (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private Activity top() {
        return screens.peek().controller.get();
    }

    private void show(Intent intent, int requestCode) {
        Screen below = screens.peek();
        if (below != null) {
            below.controller.pause();
        }
        try {
            screens.push(new Screen(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Only the top screen is resumed; the ones below it are stopped. */
    private static void close(Screen screen, boolean resumed) {
        if (resumed) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
    }

    /** Shows what the app started (its own screens), and closes finished screens with their results. */
    private void follow() {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                show(next.intent, next.requestCode);
            }
        }
        Screen top = screens.peek();
        for (Iterator<Screen> it = screens.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            if (screen.controller.get().isFinishing()) {
                close(screen, screen == top);
                it.remove();
            }
        }
        if (screens.peek() != top) {
            if (top.requestCode >= 0) {
                ShadowActivity result = shadowOf(top.controller.get());
                shadowOf(top()).receiveResult(top.controller.get().getIntent(), result.getResultCode(), result.getResultIntent());
            }
            screens.peek().controller.restart().resume();
        }
    }

    /** Lets the app run, its clock following the real one, until done holds. */
    private void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        for (follow(); !done.getAsBoolean(); follow()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out on " + top().getClass().getSimpleName());
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            Thread.yield();
        }
    }

    private void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A view of the top screen, or of a dialog over it. */
    private View find(int id) {
        for (Fragment f : top().getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return top().findViewById(id);
    }

    private void tap(int id) {
        find(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void waitText(int id, String expected) {
        waitFor(() -> find(id) != null && text(id).equals(expected));
    }

    /** Taps the device on Home, once Home shows it. */
    private void open(String uuid) {
        GridView grid = (GridView) find(R.id.glHomeDeviceList);
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                at[0] = ((ScDevice) grid.getItemAtPosition(i)).getDeviceId().equals(uuid) ? i : at[0];
            }
            return at[0] >= 0;
        });
        grid.performItemClick(grid.getChildAt(at[0]), at[0], at[0]);
        waitFor(() -> top() instanceof DeviceDetailActivity);
        settle();
    }

    private boolean homeShows(String name) {
        GridView grid = (GridView) find(R.id.glHomeDeviceList);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ScDevice) grid.getItemAtPosition(i)).getDeviceName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The user lets go of a slider at progress. */
    private void slide(int id, int progress) {
        SeekBar bar = (SeekBar) find(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    /** The user swipes the first row open, which shows its delete button. */
    private void swipeOpen() {
        ((SwipeLayout) find(R.id.recyclerview_swipe)).open(false);
        settle();
    }

    /** The device as the cloud knows it. */
    private Device cloudDevice(String uuid) {
        ArrayList<Device> devices = AppHost.await(cb -> DeviceManager.getInstance(app).getAllDevInfoByFamilyUUID(gateway, cb));
        return devices.stream().filter(d -> d.getDeviceId().equals(uuid)).findFirst().orElse(null);
    }

    private Recipe cloudSchedule() {
        ArrayList<Recipe> recipes = AppHost.await(cb -> RecipeManager.getInstance(app).getGatewayRecipes(gateway, cb));
        return recipes.stream().filter(r -> r.getTriggerType() == 0xE00A && plug.equals(r.getActionDeviceUUID()))
                .findFirst().orElse(null);
    }

    @Test
    public void detailShowsStateAndOnlineStatusAndFollowsChanges() {
        open(door);
        assertEquals("Closed", text(R.id.tvDoorOpenCloseStatus));
        assertEquals("Online", text(R.id.tvDeviceOnlineStatus));
        world.report(door, 1, 1);
        waitText(R.id.tvDoorOpenCloseStatus, "Open");
        world.online(door, false);
        waitText(R.id.tvDeviceOnlineStatus, "Offline");

        tap(R.id.actionbar_left);
        open(water);
        assertEquals("Normal", text(R.id.tvWaterLeakStatus));
        world.report(water, 2, 1);
        waitText(R.id.tvWaterLeakStatus, "Leak");
    }

    @Test
    public void socketAndLightAreSwitched() {
        open(plug);
        tap(R.id.ibSocket);
        waitFor(() -> ((SocketDevice) cloudDevice(plug)).isPowerOn());

        tap(R.id.actionbar_left);
        open(light);
        tap(R.id.ibLight);
        waitFor(() -> ((LightDevice) cloudDevice(light)).isOn());
        slide(R.id.sbBrightness, 60);
        waitFor(() -> ((LightDevice) cloudDevice(light)).getBrightness() == 60);
    }

    @Test
    public void gatewayVolumeIsSet() {
        open(gateway);
        slide(R.id.sbGatewayVolume, 7);
        assertEquals(7, ((GatewayDevice) cloudDevice(gateway)).getVolume());
    }

    @Test
    public void gatewayIsUpdatedFromItsDetail() {
        world.gatewayUpdate(gateway, 101, "1.0.1", 1);
        settle();
        open(gateway);
        assertEquals("new", text(R.id.notification_badge));
        tap(R.id.btGatewayUpdate);
        waitFor(() -> find(R.id.llUpgraded) != null && find(R.id.llUpgraded).isShown());
        tap(R.id.btReturn);
        assertNull(find(R.id.llUpgraded));
        GatewayInfo info = AppHost.await(cb -> DeviceManager.getInstance(app).queryGatewayInfo(gateway, cb));
        assertEquals(101, info.getCode());
    }

    @Test
    public void deviceIsRenamedAndDeletedAndHomeShowsIt() {
        open(water);
        tap(R.id.actionbar_right);
        tap(R.id.llDeviceName);
        ((TextView) find(R.id.etDeviceName)).setText("Kitchen sink");
        tap(R.id.btSaveDeviceName);
        waitFor(() -> top() instanceof MainActivity && homeShows("Kitchen sink"));
        assertEquals("Kitchen sink", cloudDevice(water).getDeviceName());

        open(water);
        tap(R.id.actionbar_right);
        tap(R.id.btDelDevice);
        tap(R.id.btConfirm);
        waitFor(() -> top() instanceof MainActivity && !homeShows("Kitchen sink"));
        assertNull(cloudDevice(water));
    }

    @Test
    public void socketScheduleIsCreatedToggledAndDeleted() {
        open(plug);
        tap(R.id.ivDeviceBatteryOrOperIcon);
        TimePicker start = (TimePicker) find(R.id.tpSocketAlarmStart);
        TimePicker end = (TimePicker) find(R.id.tpSocketAlarmEnd);
        start.setCurrentHour(7);
        start.setCurrentMinute(30);
        end.setCurrentHour(8);
        end.setCurrentMinute(0);
        tap(R.id.btAddSocketAlarm);
        waitText(R.id.tvSocketAlarmListStartTime, "07:30");
        assertEquals("08:00", text(R.id.tvSocketAlarmListEndTime));
        assertEquals("27000,28800,127", cloudSchedule().getTriggerContent());

        tap(R.id.swSocketAlarmListSwitch);
        waitFor(() -> cloudSchedule().getScene() == 0);
        swipeOpen();
        tap(R.id.delete);
        waitFor(() -> cloudSchedule() == null);
        assertEquals(View.VISIBLE, find(R.id.tvSocketAlarmListEmpty).getVisibility());
    }

    /** Adds a camera (a UID ends in 111A) as the camera setup does and tells Home; with a version, it is on Wi-Fi. */
    private String addCamera(String name, String version) {
        String camera = "DT" + mobile + name;
        if (version != null) {
            new SimulatedCamera(camera, "admin", "secret", version).joinWifi("home");
        }
        AppHost.<String>await(cb -> DeviceManager.getInstance(app).addNewCamera(camera, Utils.encode("admin"),
                Utils.encode("secret"), mobile, 1, cb));
        app.sendBroadcast(new Intent(Utils.ACTION_DEVICE_ADDED));
        return camera;
    }

    @Test
    public void cameraShowsOnlineAndItsVersion() {
        open(addCamera("VER111A", "V2.3 build5"));
        waitText(R.id.tvDeviceOnlineStatus, "Connected");
        tap(R.id.actionbar_right);
        waitText(R.id.tvDeviceSoftwareVersion, "V2.3");
    }

    @Test
    public void cameraWithAWrongUidShowsOffline() {
        open(addCamera("OFF111A", null));
        waitText(R.id.tvDeviceOnlineStatus, "Disconnected");
    }

    @Test
    public void cameraPicturesAreListedAndOneDeleted() {
        String camera = addCamera("CAM111A", "V1.0 build1");
        world.takePicture(camera);
        world.takePicture(camera);

        open(camera);
        waitText(R.id.tvDeviceOnlineStatus, "Connected");
        tap(R.id.ivDeviceBatteryOrOperIcon);
        RecyclerView list = (RecyclerView) find(R.id.rvCameraPictures);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        swipeOpen();
        tap(R.id.delete);
        ImageBatch left = AppHost.await(cb -> DeviceManager.getInstance(app).queryCameraImages(gateway, camera, 0,
                Integer.MAX_VALUE, cb));
        assertEquals(1, left.getImages().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
