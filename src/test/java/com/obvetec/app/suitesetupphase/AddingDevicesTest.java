/*
 * Drives device setup through the real screens from login onward. Before each test, the phone's
 * Wi-Fi connection info is set to the "Home" SSID and the loopback address, and a fresh account is
 * registered with its gateway id derived from the mobile. Gateway setup needs an order: a
 * WifiGateway must already listen, with its port in the "elian.port" system property, before the
 * screen sends the Wi-Fi details. The tests cover a successful setup and a later Wi-Fi change, the
 * sensor suite and socket, a single light, a gateway owned by another account, and a gateway that
 * never joins.
 */
package com.obvetec.app.suitesetupphase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.manager.SignedInTest;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.mainphase.add.AddDeviceListActivity;
import com.obvetec.app.mainphase.add.device.AddNewDeviceActivity;
import com.obvetec.app.util.Utils;

import host.Session;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInCloud;
import standin.WifiGateway;

/**
 * Adding devices from the app's start against the stand-in cloud: the gateway's Wi-Fi setup of a
 * new account, the sensor suite, a single light, and the bound-to-another and timeout screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddingDevicesTest {
    /**
     * PASSWORD is the account's password, while WIFI and WIFI_PASSWORD are what the box accepts as
     * the home network.
     */
    private static final String PASSWORD = "Abc123", WIFI = "Home", WIFI_PASSWORD = "secret";
    private Session session;
    private StandInCloud cloud;
    private Application app;
    private String mobile, gateway;
    /**
     * The box is set by gatewaySetup and stays in the field, so a test can later make it await
     * another network.
     */
    private WifiGateway box;

    @Before
    public void start() throws Exception {
        // Session::inBuild is the launch filter, and app and cloud are taken from this session for
        // the helpers below.
        session = Session.start(Session::inBuild, null);
        cloud = session.cloud;
        app = session.app;
        // The setup screen prefills this SSID, as gatewaySetup asserts, and the loopback address
        // is the phone's address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(WIFI);
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Each test registers a new account, so "G" + mobile gives each one its own gateway id.
        mobile = SignedInTest.register(app, cloud, PASSWORD);
        gateway = "G" + mobile;
    }

    @After
    public void stop() {
        session.close();
    }

    @Test
    public void newAccountSetsUpItsGatewayOverWifiReachesTheSuiteAndLaterChangesTheWifi() throws Exception {
        GatewaySetupActivity setup = gatewaySetup(WIFI_PASSWORD);
        // Wi-Fi setup crosses real sockets and threads, so this wait allows up to 20000 ms.
        session.waitFor(() -> visible(setup, R.id.llGatewaySetupSuccessful), 20000);
        assertEquals(gateway, Utils.getGatewayUuid(app));
        assertEquals(WIFI, Utils.getGatewayWifiSsid(app));
        click(setup, R.id.btGatewaySetupSuccessfulNext);
        // Type 11's row in the device-type list leads to BatteryDeviceSetupActivity.
        addDevice(next(MainActivity.class), 11, BatteryDeviceSetupActivity.class);

        // Later the home Wi-Fi changes: the device settings open the same setup, which only changes it.
        System.setProperty("elian.port", String.valueOf(box.awaitWifiSetup("Office", "office-pass")));
        // With resetWifiPwdFlag 1 the same screen only sends new Wi-Fi details, and the box
        // already listens for "Office" with its new port published.
        GatewaySetupActivity change = (GatewaySetupActivity) session.open(
                new Intent(app, GatewaySetupActivity.class).putExtra("resetWifiPwdFlag", 1)).current();
        ((TextView) change.findViewById(R.id.etWifiSSID)).setText("Office");
        ((TextView) change.findViewById(R.id.etWifiPwd)).setText("office-pass");
        click(change, R.id.btSendWifiInfo2Gateway);
        session.waitFor(() -> visible(change, R.id.llGatewaySetupSuccessful), 20000);
        assertEquals("Office", Utils.getGatewayWifiSsid(app));
        // The stored SSID goes with the gateway id, so for another id it reads null.
        Utils.setGatewayUuid(app, "G2" + mobile); // another account's gateway, never sent a network
        assertNull(Utils.getGatewayWifiSsid(app));
    }

    @Test
    public void theSuiteFindsTheSensorsAndTheSocketAndHomeListsThem() {
        // With a gateway already on the account, login lands on MainActivity instead of the
        // gateway setup guide.
        cloud.world.addGateway(mobile, gateway, "Home");
        BatteryDeviceSetupActivity battery = addDevice(logIn(MainActivity.class), 11, BatteryDeviceSetupActivity.class);
        click(battery, R.id.btGatewayDeviceKeepDistanceNext);
        String[] names = {"Front door", "Sink", "Hall", "Lamp plug"};
        // Types 1 to 4 come into range as "d1" + mobile to "d4" + mobile, named by names[type -
        // 1].
        for (int type = 1; type <= 4; type++) {
            cloud.world.deviceInRange(gateway, type, "d" + type + mobile, names[type - 1]);
        }
        // The test polls the activity's own found flags, because the cloud reports arrive
        // asynchronously.
        session.waitFor(() -> battery.socketFound && battery.multiSensorFound);
        // The main looper clock moves on 11 seconds, and the next click asserts that the button is
        // then visible.
        idleFor(11);
        click(battery, R.id.btSearchBatterDeviceSuccessfulNext);
        SocketDeviceSetupActivity socket = next(SocketDeviceSetupActivity.class);
        click(socket, R.id.btSocketDeviceSetupGuideNext);
        click(socket, R.id.btSocketDeviceSearchSuccessfulNext);
        click(next(DeviceSetupDoneActivity.class), R.id.btDeviceSetupGuideNext);
        MainActivity main = next(MainActivity.class);
        // Home should list five entries with types 1 to 5, although only types 1 to 4 were
        // reported.
        session.waitFor(() -> homeTypes(main).size() == 5);
        assertTrue(homeTypes(main).containsAll(Arrays.asList(1, 2, 3, 4, 5)));
    }

    @Test
    public void aLightAddedOnItsOwnAppears() {
        cloud.world.addGateway(mobile, gateway, "Home");
        MainActivity main = logIn(MainActivity.class);
        // Type 10's row opens AddNewDeviceActivity, and the light is then reported as type 7.
        AddNewDeviceActivity add = addDevice(main, 10, AddNewDeviceActivity.class);
        click(add, R.id.btDeviceSetupGuidePreNext);
        click(add, R.id.btDeviceSetupGuideNext);
        cloud.world.deviceInRange(gateway, 7, "light" + mobile, "Desk light");
        session.waitFor(() -> visible(add, R.id.btSocketDeviceSearchSuccessfulNext));
        click(add, R.id.btSocketDeviceSearchSuccessfulNext);
        // Confirming the found light finishes the add screen, and home then gains a type 10 entry.
        assertTrue(add.isFinishing());
        session.waitFor(() -> homeTypes(main).contains(10));
    }

    @Test
    public void aGatewayBoundToAnotherAccountShowsItsScreen() throws Exception {
        // A second account owns the gateway, so this account's search for it fails.
        cloud.world.addGateway(SignedInTest.register(app, cloud, PASSWORD), gateway, "Theirs");
        GatewaySetupActivity setup = gatewaySetup(WIFI_PASSWORD);
        // gatewaySearchFailed is set before the screen changes, and 5 more seconds of looper time
        // let the bound-to-another view show.
        session.waitFor(() -> setup.gatewaySearchFailed, 20000);
        idleFor(5);
        assertTrue(visible(setup, R.id.rl_gateway_bound_to_another));
    }

    @Test
    public void aGatewayThatNeverCallsBackTimesOut() throws Exception {
        // A wrong password means the box never joins, and 125 s of looper time passes the setup's
        // timeout so the failure view shows.
        GatewaySetupActivity setup = gatewaySetup("wrong password");
        idleFor(125);
        assertTrue(visible(setup, R.id.llConnectToHomeWifiFail));
        // The phone's listener waits 120 s of real time for the gateway; a connection ends it now.
        session.waitFor(() -> {
            try {
                new Socket(InetAddress.getLoopbackAddress(), 25526).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 5000);
    }

    /** Logs in the new account from the start; a gateway in the box awaits the home Wi-Fi. */
    private GatewaySetupActivity gatewaySetup(String typedPassword) throws Exception {
        // A new box is made on every call, and it is the one the running test talks to.
        box = new WifiGateway(cloud.world, gateway);
        // The port must be in the system property before the screen sends, or the details cannot
        // reach this box.
        System.setProperty("elian.port", String.valueOf(box.awaitWifiSetup(WIFI, WIFI_PASSWORD)));
        GatewayPreSetupActivity guide = logIn(GatewayPreSetupActivity.class);
        click(guide, R.id.btGatewayPositionAlreadyKnown);
        click(guide, R.id.btPowerUpGateWayNext);
        click(guide, R.id.btConnectToHomeWifiNext);
        GatewaySetupActivity setup = next(GatewaySetupActivity.class);
        // The SSID field comes prefilled from the WifiInfo set in start.
        assertEquals(WIFI, ((TextView) setup.findViewById(R.id.etWifiSSID)).getText().toString());
        ((TextView) setup.findViewById(R.id.etWifiPwd)).setText(typedPassword);
        // The helper returns right after sending, and each caller waits for its own outcome.
        click(setup, R.id.btSendWifiInfo2Gateway);
        return setup;
    }

    /**
     * The session runs the login command with this account's mobile and password, then waits for
     * the expected landing screen.
     */
    private <T extends Activity> T logIn(Class<T> landing) {
        session.run("login " + mobile + " " + PASSWORD);
        return next(landing);
    }

    /** Main, the Add tab, its device entry, then the type's row in the device-type list. */
    private <T extends Activity> T addDevice(MainActivity main, int type, Class<T> setup) {
        // "dialog_agree" is tapped first, before the tabs are used.
        session.tap("dialog_agree");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        click(main, R.id.llAddNewDevice);
        RecyclerView list = next(AddDeviceListActivity.class).findViewById(R.id.rvDeviceTypeList);
        // The list has no child views until it is measured and laid out, and 4000 px is tall
        // enough to lay out every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's tag holds its device type, and every row whose tag matches the wanted
            // type is clicked.
            if ((int) list.getChildAt(i).getTag() == type) {
                list.getChildAt(i).performClick();
            }
        }
        return next(setup);
    }

    /** The screen that shows next, once it is of the class wanted. */
    private <T extends Activity> T next(Class<T> type) {
        // waitFor returns the session, so current() is read after the wait, and the isInstance
        // check makes the cast safe to pass.
        return type.cast(session.waitFor(() -> type.isInstance(session.current()), 20000).current());
    }

    /**
     * Reads the device type of every adapter item in the home grid, in adapter order.
     */
    private List<Integer> homeTypes(MainActivity main) {
        GridView grid = main.findViewById(R.id.glHomeDeviceList);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            types.add(((ScDevice) grid.getAdapter().getItem(i)).getDeviceType());
        }
        return types;
    }

    /** Clicks a view that the screen shows. */
    private static void click(Activity activity, int id) {
        // A hidden view fails the assertion instead of being clicked, and idling afterwards runs
        // what the click posted.
        assertTrue(visible(activity, id));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void idleFor(int seconds) {
        // Robolectric moves the main looper's clock by the given seconds and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
