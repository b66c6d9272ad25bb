package com.obvetec.app.mainphase.devicedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import app.recipe.Recipe;

import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;

import host.AppHost;
import host.Session;

import ipcam.SimulatedCamera;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.World;

/**
 * The device detail jobs from the app's start (welcome, login, Home) against the stand-in cloud,
 * in the host's session (host.Session).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private static final String PASSWORD = "Abc123";
    /**
     * Counts accounts across the tests of one run so each gets a new number; the first is
     * 13300000001.
     */
    private static int accounts;
    private Session session;
    private Application app;
    private World world;
    private String mobile, gateway, door, water, plug, light;

    @Before
    public void startApp() throws Exception {
        session = Session.start(Session::inBuild, null);
        app = session.app;
        world = session.cloud.world;
        mobile = AppHost.register(app, world, String.format("133%08d", ++accounts), PASSWORD);
        // Each id ends in the account's number, so tests in one run never share a device id.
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
        // The setup does not wait for the devices here; open waits until Home's grid lists the one
        // it needs.
        session.run("login " + mobile + " " + PASSWORD);
        session.waitFor(() -> session.current() instanceof MainActivity);
        // Dismisses the consent dialog shown over Home, which would otherwise take the taps.
        session.tap("dialog_agree");
    }

    @After
    public void closeApp() {
        session.close();
    }

    private String text(String id) {
        return ((TextView) session.find(id)).getText().toString();
    }

    private void waitText(String id, String expected) {
        // Polls until the view is shown and its text matches, for values that arrive
        // asynchronously.
        session.waitFor(() -> session.shows(id) && text(id).equals(expected));
    }

    /** Taps the device on Home, once Home shows it. */
    private void open(String uuid) {
        GridView grid = (GridView) session.find("glHomeDeviceList");
        // A one-cell array, since the polled lambda cannot assign a local; -1 means not found yet.
        int[] at = {-1};
        session.waitFor(() -> {
            for (int i = 0; i < grid.getCount(); i++) {
                // Keeps the last matching position, so a later poll still finds the device once
                // the grid has loaded.
                at[0] = ((ScDevice) grid.getItemAtPosition(i)).getDeviceId().equals(uuid) ? i : at[0];
            }
            return at[0] >= 0;
        });
        grid.performItemClick(grid.getChildAt(at[0]), at[0], at[0]);
        session.waitFor(() -> session.current() instanceof DeviceDetailActivity);
        // Settles so the detail's own loading has finished before the test reads it.
        session.settle();
    }

    private boolean homeShows(String name) {
        GridView grid = (GridView) session.find("glHomeDeviceList");
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ScDevice) grid.getItemAtPosition(i)).getDeviceName().equals(name)) {
                return true;
            }
        }
        // Also false while the grid is still empty.
        return false;
    }

    /** The user lets go of a slider at progress. */
    private void slide(String id, int progress) {
        SeekBar bar = (SeekBar) session.find(id);
        bar.setProgress(progress);
        // setProgress alone does not end a drag, so the release is sent to the bar's listener by
        // hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        session.settle();
    }

    /** The user swipes the first row open, which shows its delete button. */
    private void swipeOpen() {
        ((SwipeLayout) session.find("recyclerview_swipe")).open(false);
        session.settle();
    }

    /** The device as the cloud knows it. */
    private Device cloudDevice(String uuid) {
        ArrayList<Device> devices = AppHost.await(cb -> DeviceManager.getInstance(app).getAllDevInfoByFamilyUUID(gateway, cb));
        // Null when the cloud no longer lists the device, which the delete test relies on.
        return devices.stream().filter(d -> d.getDeviceId().equals(uuid)).findFirst().orElse(null);
    }

    private Recipe cloudSchedule() {
        ArrayList<Recipe> recipes = AppHost.await(cb -> RecipeManager.getInstance(app).getGatewayRecipes(gateway, cb));
        // The plug's schedule, told apart by trigger type 0xE00A; null once it is deleted.
        return recipes.stream().filter(r -> r.getTriggerType() == 0xE00A && plug.equals(r.getActionDeviceUUID()))
                .findFirst().orElse(null);
    }

    @Test
    public void detailShowsStateAndOnlineStatusAndFollowsChanges() {
        open(door);
        assertEquals("Closed", text("tvDoorOpenCloseStatus"));
        assertEquals("Online", text("tvDeviceOnlineStatus"));
        // Changes the door's state in the world; the open detail must follow without being
        // reopened.
        world.report(door, 1, 1);
        waitText("tvDoorOpenCloseStatus", "Open");
        world.online(door, false);
        waitText("tvDeviceOnlineStatus", "Offline");

        // Back to Home before opening the next device.
        session.tap("actionbar_left");
        open(water);
        assertEquals("Normal", text("tvWaterLeakStatus"));
        world.report(water, 2, 1);
        waitText("tvWaterLeakStatus", "Leak");
    }

    @Test
    public void socketAndLightAreSwitched() {
        open(plug);
        session.tap("ibSocket");
        // The switch is checked in the cloud's state, not on screen.
        session.waitFor(() -> ((SocketDevice) cloudDevice(plug)).isPowerOn());

        session.tap("actionbar_left");
        open(light);
        session.tap("ibLight");
        session.waitFor(() -> ((LightDevice) cloudDevice(light)).isOn());
        slide("sbBrightness", 60);
        session.waitFor(() -> ((LightDevice) cloudDevice(light)).getBrightness() == 60);
    }

    @Test
    public void gatewayVolumeIsSet() {
        open(gateway);
        slide("sbGatewayVolume", 7);
        // No wait here: slide settles after the release, and the test expects the volume to be
        // stored by then.
        assertEquals(7, ((GatewayDevice) cloudDevice(gateway)).getVolume());
    }

    @Test
    public void gatewayIsUpdatedFromItsDetail() {
        world.gatewayUpdate(gateway, 101, "1.0.1", 1);
        // Waits until the local database knows version 101, so the detail opens with the new
        // badge.
        session.waitFor(() -> DbHelper.getGatewayFromUuid(gateway).getGatewayNextVersionCode() == 101);
        open(gateway);
        assertEquals("new", text("notification_badge"));
        session.tap("btGatewayUpdate");
        session.waitFor(() -> session.shows("llUpgraded"));
        session.tap("btReturn");
        // Closing the result also clears the badge, and the cloud then reports code 101.
        assertFalse(session.shows("llUpgraded"));
        assertFalse(session.shows("notification_badge"));
        GatewayInfo info = AppHost.await(cb -> DeviceManager.getInstance(app).queryGatewayInfo(gateway, cb));
        assertEquals(101, info.getCode());
    }

    @Test
    public void deviceIsRenamedAndDeletedAndHomeShowsIt() {
        open(water);
        session.tap("actionbar_right");
        session.tap("llDeviceName");
        session.type("etDeviceName", "Kitchen sink");
        session.tap("btSaveDeviceName");
        // Saving a new name returns to Home, which must show that name.
        session.waitFor(() -> session.current() instanceof MainActivity && homeShows("Kitchen sink"));
        assertEquals("Kitchen sink", cloudDevice(water).getDeviceName());

        open(water);
        session.tap("actionbar_right");
        session.tap("btDelDevice");
        session.tap("btConfirm");
        // After the confirmed delete, Home drops the device and the cloud no longer lists it.
        session.waitFor(() -> session.current() instanceof MainActivity && !homeShows("Kitchen sink"));
        assertNull(cloudDevice(water));
    }

    @Test
    public void backReturnsFromRenameToSettingsAndThenToDetail() {
        open(door);
        session.tap("actionbar_right");
        session.tap("llDeviceName");
        // Back goes one screen at a time: from the rename screen to settings, where the delete
        // button shows, then to the detail.
        session.tap("actionbar_left");
        assertTrue(session.shows("btDelDevice"));
        session.tap("actionbar_left");
        assertTrue(session.shows("tvDoorOpenCloseStatus"));
    }

    @Test
    public void socketScheduleIsCreatedToggledAndDeleted() {
        open(plug);
        // On the plug's detail this icon opens its schedule list.
        session.tap("ivDeviceBatteryOrOperIcon");
        TimePicker start = (TimePicker) session.find("tpSocketAlarmStart");
        TimePicker end = (TimePicker) session.find("tpSocketAlarmEnd");
        start.setCurrentHour(7);
        start.setCurrentMinute(30);
        end.setCurrentHour(8);
        end.setCurrentMinute(0);
        session.tap("btAddSocketAlarm");
        waitText("tvSocketAlarmListStartTime", "07:30");
        assertEquals("08:00", text("tvSocketAlarmListEndTime"));
        // The first two fields match the picked times in seconds: 7×3600+30×60 = 27000 and 8×3600
        // = 28800.
        assertEquals("27000,28800,127", cloudSchedule().getTriggerContent());

        session.tap("swSocketAlarmListSwitch");
        // Switching the schedule off sets its scene to 0 in the cloud.
        session.waitFor(() -> cloudSchedule().getScene() == 0);
        swipeOpen();
        session.tap("delete");
        session.waitFor(() -> cloudSchedule() == null);
        // With the only schedule gone, the list's empty text shows.
        assertEquals(View.VISIBLE, session.find("tvSocketAlarmListEmpty").getVisibility());
    }

    /** Adds a camera (a UID ends in 111A) as the camera setup does and tells Home; with a version, it is on Wi-Fi. */
    private String addCamera(String name, String version) {
        // For example, mobile 13300000001 and name VER111A give DT13300000001VER111A.
        String camera = "DT" + mobile + name;
        // Without a version no simulated camera joins Wi-Fi, so the app has nothing to reach.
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
        waitText("tvDeviceOnlineStatus", "Connected");
        session.tap("actionbar_right");
        // The settings show only V2.3 of the camera's V2.3 build5.
        waitText("tvDeviceSoftwareVersion", "V2.3");
    }

    @Test
    public void cameraWithAWrongUidShowsOffline() {
        open(addCamera("OFF111A", null));
        waitText("tvDeviceOnlineStatus", "Disconnected");
    }

    @Test
    public void cameraPicturesAreListedAndOneDeleted() {
        String camera = addCamera("CAM111A", "V1.0 build1");
        // Two pictures are stored for the camera before its detail opens.
        world.takePicture(camera);
        world.takePicture(camera);

        open(camera);
        waitText("tvDeviceOnlineStatus", "Connected");
        session.tap("ivDeviceBatteryOrOperIcon");
        RecyclerView list = (RecyclerView) session.find("rvCameraPictures");
        session.waitFor(() -> list.getAdapter().getItemCount() == 2);
        swipeOpen();
        session.tap("delete");
        // Queried over 0 to Integer.MAX_VALUE, the cloud must hold one picture, and the list must
        // show one row.
        ImageBatch left = AppHost.await(cb -> DeviceManager.getInstance(app).queryCameraImages(gateway, camera, 0,
                Integer.MAX_VALUE, cb));
        assertEquals(1, left.getImages().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
