/*
 * Checks MainActivity's home grid, scenes, tabs, badges, dialogs and back handling on an account
 * logged in from the launcher. Setup registers a fresh number and adds a gateway and three devices
 * to the cloud's world. It then logs in and waits until the grid holds four rows and the title
 * shows the at-home scene, and accepts the dialog through dialog_agree. Only the login screens and
 * MainActivity run. Other screens are checked through the intents Session records, and
 * shadowOf(main).receiveResult hands their results back. Helpers read rows through the grid's
 * adapter and ask the cloud for the current scene through SDKManager.
 */
package com.obvetec.app.mainphase;

import static host.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import app.manager.ResultCallback;
import app.manager.SDKManager;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.GatewayMustUpdateDialog;

import host.AppHost;
import host.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCloud;

/**
 * The main screen's jobs from the app's start: an account with a gateway and three devices logs in
 * through the welcome and login screens against the stand-in cloud and lands on MainActivity; the
 * screens it opens are only started.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static int accounts;
    private Session session;
    private StandInCloud cloud;
    private Application app;
    private String mobile, gateway, door;
    private MainActivity main;

    @Before
    public void logInFromTheStart() throws Exception {
        session = Session.start(name -> name.startsWith("com.obvetec.app.loginphase.") || name.equals(MainActivity.class.getName()), null);
        cloud = session.cloud;
        app = session.app;
        // The 138 prefix differs from the 135 and 139 that the other test classes here use, so the
        // counters do not produce the same numbers.
        mobile = AppHost.register(app, cloud.world, String.format("138%08d", ++accounts), "Abc123");
        gateway = "gw" + mobile;
        door = "door" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.deviceInRange(gateway, 3, "plug" + mobile, "Lamp");
        cloud.world.deviceInRange(gateway, 2, "water" + mobile, "Sink");
        session.run("login " + mobile + " Abc123");
        main = (MainActivity) session.current();
        // Four rows means the gateway plus its three devices.
        session.waitFor(() -> grid().getCount() == 4 && sceneTitle().equals(main.getString(R.string.atHome)));
        session.tap("dialog_agree");
    }

    @After
    public void logOut() {
        session.close();
    }

    @Test
    public void homeShowsTheGatewayAndItsDevices() {
        assertEquals(main.getString(R.string.online), status("Home"));
        assertEquals(main.getString(R.string.close), status("Front door"));
        assertEquals(main.getString(R.string.close), status("Lamp"));
        assertEquals(main.getString(R.string.normal), status("Sink"));
    }

    @Test
    public void aDeviceStateFromTheCloudShowsOnHome() {
        // A state report for the door in the cloud's world has to reach Home as a push and turn
        // the door's row to open.
        cloud.world.report(door, 1, 1);
        session.waitFor(() -> status("Front door").equals(main.getString(R.string.open)));
    }

    @Test
    public void pullingDownChangesTheScene() {
        View refresh = main.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // A pull from y 10 to y 600, sent as down, a short move, a long move and up, all with the
        // same timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // home (1) is followed by sleep (4)
        session.waitFor(() -> cloudScene() == 4);
        // The action-bar title follows the scene the cloud reports.
        assertEquals(main.getString(R.string.sleep), sceneTitle());
    }

    @Test
    public void mineShowsTheUserAndCountsAndSetsAScene() {
        // Tab 3 is the page with the user's details.
        tab(3);
        assertEquals(mobile, text(R.id.tvUserName));
        // The device count of 4 includes the gateway along with the three devices.
        assertEquals("4", text(R.id.tvDeviceNum));
        assertEquals("0", text(R.id.tvFamilyNum));
        // The away button sets scene 2 in the cloud, which cloudScene reads back.
        main.findViewById(R.id.tvAwayButton).performClick();
        session.waitFor(() -> cloudScene() == 2);
    }

    @Test
    public void afterTheBrokerDropsTheLinkTheSessionReconnectsAndSetsAScene() {
        View offline = main.findViewById(R.id.iv_warning_msg);
        // dropLinks cuts the account's broker connection, and the warning icon stays visible until
        // the session reconnects.
        cloud.dropLinks(mobile);
        session.waitFor(() -> offline.getVisibility() == View.VISIBLE);
        // Paho's automatic reconnect
        session.waitFor(() -> offline.getVisibility() == View.GONE);
        tab(3);
        main.findViewById(R.id.tvAwayButton).performClick();
        session.waitFor(() -> cloudScene() == 2);
    }

    @Test
    public void aNewerGatewayVersionOffersTheUpdateWhoseBadgeGoesOnceUpdated() {
        // The gateway comes online with an update to 1.0.1 waiting, which opens
        // GatewayMustUpdateDialog. Its view exists only once the fragment has been created, hence
        // both checks in the wait.
        cloud.world.gatewayUpdate(gateway, 101, "1.0.1", 2);
        cloud.world.online(gateway, true);
        session.waitFor(() -> updateDialog() != null && updateDialog().getView() != null);
        assertEquals(View.VISIBLE, homeBadge());
        // Tapping update starts the update in the cloud. The result title reads ok once it
        // finishes, and the home badge hides after that.
        updateDialog().getView().findViewById(R.id.bt_gateway_must_update_tips_update).performClick();
        TextView result = updateDialog().getView().findViewById(R.id.gateway_must_update_result_title);
        session.waitFor(() -> main.getString(R.string.gateway_must_update_title_result_ok).equals(result.getText().toString()));
        session.waitFor(() -> homeBadge() == View.GONE);
    }

    @Test
    public void unreadMessagesShowOnTheBadge() {
        cloud.world.report(door, 1, 1);
        // The badge sits in the action bar's custom view, and the number it shows must match the
        // unread count stored in preferences.
        TextView badge = main.getActionBar().getCustomView().findViewById(R.id.bvMessageNumber);
        session.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(PreferencesHelper.getIntPref(main, "pref_unread_timelog_number", 0)), badge.getText().toString());
    }

    @Test
    public void leavingTheAccountInProfileSetupLogsOut() {
        tab(3);
        main.findViewById(R.id.rlMineSetup).performClick();
        // Handing result code 1 back from the profile setup screen makes main start LoginActivity,
        // finish itself and clear the user's stored token.
        shadowOf(main).receiveResult(started(), 1, null);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", DbHelper.getUserByAccount(mobile).getEncryptToken());
    }

    @Test
    public void aDeviceTapOpensItsDetailWhoseGatewayDeletionLeadsToSetup() {
        // The click is sent with no view, and the position comes from the row names.
        grid().performItemClick(null, position("Front door"), 0);
        Intent detail = started();
        assertEquals(door, detail.getStringExtra(Utils.EXTRA_DEVICE_ID));
        // Result code 1 from the detail screen leads main to start gateway setup.
        shadowOf(main).receiveResult(detail, 1, null);
        assertEquals(GatewayPreSetupActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backGoesBackInTheFoundPageFirst() {
        tab(2);
        WebView page = main.findViewById(R.id.wvFound);
        // the page and a link followed from it, as the web view records them
        shadowOf(page).pushEntryToHistory("http://api.vendor.example:8980");
        shadowOf(page).pushEntryToHistory("http://api.vendor.example:8980/next");
        // The first back moves the web view back one page. The second, with no history left,
        // finishes main.
        main.onBackPressed();
        assertEquals("http://api.vendor.example:8980", page.getUrl());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private GridView grid() {
        return main.findViewById(R.id.glHomeDeviceList);
    }

    /** The state shown for the named device, as the grid's adapter draws its row. */
    private String status(String name) {
        // The adapter builds a new row instead of reading the grid's children, so rows are read
        // whether or not the grid has laid them out.
        View row = grid().getAdapter().getView(position(name), null, grid());
        return ((TextView) row.findViewById(R.id.tvDeviceStatus)).getText().toString();
    }

    /** The gateway's update badge on the row Home shows. */
    private int homeBadge() {
        // Unlike status, this reads the grid's own child at that position, so the row must already
        // be laid out.
        return grid().getChildAt(position("Home")).findViewById(R.id.gateway_update_badge).getVisibility();
    }

    private int position(String name) {
        for (int i = 0; i < grid().getCount(); i++) {
            View row = grid().getAdapter().getView(i, null, grid());
            if (((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString().equals(name)) {
                return i;
            }
        }
        // A missing name fails the test and reports which name was missing.
        throw new AssertionError("no " + name + " on Home");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String sceneTitle() {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText().toString();
    }

    private void tab(int page) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(page).performClick();
        // Runs the work that the tab click posted, so the page's views exist for the caller.
        ShadowLooper.idleMainLooper();
    }

    private GatewayMustUpdateDialog updateDialog() {
        // The dialog is looked up by the tag it is shown with, its class name.
        return (GatewayMustUpdateDialog) main.getFragmentManager().findFragmentByTag(GatewayMustUpdateDialog.class.getName());
    }

    private int cloudScene() {
        // Waits for the cloud's answer, which comes back as a Byte and is unboxed to int.
        return await((ResultCallback<Byte> cb) -> SDKManager.getInstance(app).getCurrentScene(cb));
    }

    /** The last screen that the app started. */
    private Intent started() {
        // settle lets pending work run, so the latest start has been recorded.
        session.settle();
        return session.started.get(session.started.size() - 1);
    }
}
