package com.obvetec.app.mainphase;

import static host.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.loginphase.WelcomeActivity;
import com.obvetec.app.mainphase.add.AddDeviceListActivity;
import com.obvetec.app.mainphase.add.AddFamilyMemberActivity;
import com.obvetec.app.mainphase.add.AddRecipeActivity;
import com.obvetec.app.mainphase.messages.MessageListActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.GatewayMustUpdateDialog;

import host.AppHost;

import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCloud;

/**
 * The main screen's jobs from the app's start: an account with a gateway and three devices logs in
 * through the welcome and login screens against the stand-in cloud and lands on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static int accounts;
    private StandInCloud cloud;
    private Application app;
    private String mobile, gateway, door;
    private MainActivity main;

    @Before
    public void logInFromTheStart() throws Exception {
        cloud = StandInCloud.start();
        System.loadLibrary("ziven-jni");
        app = RuntimeEnvironment.getApplication();
        AppHost.bindService(app, MqttService.class);
        AppHost.bindService(app, SmartCareService.class);
        mobile = String.format("138%08d", ++accounts);
        await((ResultCallback<String> cb) -> UserManager.getInstance(app).getSmsVerifyCode(mobile, "registration", null, null, cb));
        String code = cloud.world.smsCode(mobile);
        await((ResultCallback<String> cb) -> UserManager.getInstance(app).register(mobile, "Abc123", code, null, null, cb));
        gateway = "gw" + mobile;
        door = "door" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.deviceInRange(gateway, 3, "plug" + mobile, "Lamp");
        cloud.world.deviceInRange(gateway, 2, "water" + mobile, "Sink");

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LoginActivity login = next(LoginActivity.class);
        ((TextView) login.findViewById(R.id.etUserName)).setText(mobile);
        ((TextView) login.findViewById(R.id.etPassword)).setText("Abc123");
        login.findViewById(R.id.btLogin).performClick();
        main = next(MainActivity.class);
        AppHost.idleUntil(() -> grid().getCount() == 4 && sceneTitle().equals(main.getString(R.string.atHome)), 10000);
    }

    @After
    public void logOut() {
        SDKManager.getInstance(app).endSDKAndLogout();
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
        cloud.world.report(door, 1, 1);
        AppHost.idleUntil(() -> status("Front door").equals(main.getString(R.string.open)), 10000);
    }

    @Test
    public void pullingDownChangesTheScene() {
        View refresh = main.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // home (1) is followed by sleep (4)
        AppHost.idleUntil(() -> cloudScene() == 4, 10000);
        assertEquals(main.getString(R.string.sleep), sceneTitle());
    }

    @Test
    public void mineShowsTheUserAndCountsAndSetsAScene() {
        tab(3);
        assertEquals(mobile, text(R.id.tvUserName));
        assertEquals("4", text(R.id.tvDeviceNum));
        assertEquals("0", text(R.id.tvFamilyNum));
        main.findViewById(R.id.tvAwayButton).performClick();
        AppHost.idleUntil(() -> cloudScene() == 2, 10000);
    }

    @Test
    public void addOpensItsThreeEntries() {
        tab(1);
        main.findViewById(R.id.llAddNewDevice).performClick();
        assertEquals(AddDeviceListActivity.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.llAddFamily).performClick();
        assertEquals(AddFamilyMemberActivity.class.getName(), started().getComponent().getClassName());
        main.findViewById(R.id.llAddRecipe).performClick();
        assertEquals(AddRecipeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aNewerGatewayVersionOffersTheUpdate() {
        cloud.world.gatewayUpdate(gateway, 101, "1.0.1", 2);
        cloud.world.online(gateway, true);
        AppHost.idleUntil(() -> updateDialog() != null && updateDialog().getView() != null, 10000);
        updateDialog().getView().findViewById(R.id.bt_gateway_must_update_tips_update).performClick();
        TextView result = updateDialog().getView().findViewById(R.id.gateway_must_update_result_title);
        AppHost.idleUntil(() -> main.getString(R.string.gateway_must_update_title_result_ok).equals(result.getText().toString()), 10000);
    }

    @Test
    public void unreadMessagesShowOnTheBadgeThatOpensThem() {
        cloud.world.report(door, 1, 1);
        TextView badge = main.getActionBar().getCustomView().findViewById(R.id.bvMessageNumber);
        AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 10000);
        assertEquals(String.valueOf(PreferencesHelper.getIntPref(main, "pref_unread_timelog_number", 0)), badge.getText().toString());
        main.getActionBar().getCustomView().findViewById(R.id.flMessageIcon).performClick();
        assertEquals(MessageListActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void leavingTheAccountInProfileSetupLogsOut() {
        tab(3);
        main.findViewById(R.id.rlMineSetup).performClick();
        shadowOf(main).receiveResult(started(), 1, null);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", DbHelper.getUserByAccount(mobile).getEncryptToken());
    }

    @Test
    public void aDeviceTapOpensItsDetailWhoseGatewayDeletionLeadsToSetup() {
        grid().performItemClick(null, position("Front door"), 0);
        Intent detail = started();
        assertEquals(door, detail.getStringExtra(Utils.EXTRA_DEVICE_ID));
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
        View row = grid().getAdapter().getView(position(name), null, grid());
        return ((TextView) row.findViewById(R.id.tvDeviceStatus)).getText().toString();
    }

    private int position(String name) {
        for (int i = 0; i < grid().getCount(); i++) {
            View row = grid().getAdapter().getView(i, null, grid());
            if (((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString().equals(name)) {
                return i;
            }
        }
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
        ShadowLooper.idleMainLooper();
    }

    private GatewayMustUpdateDialog updateDialog() {
        return (GatewayMustUpdateDialog) main.getFragmentManager().findFragmentByTag(GatewayMustUpdateDialog.class.getName());
    }

    private int cloudScene() {
        return await((ResultCallback<Byte> cb) -> SDKManager.getInstance(app).getCurrentScene(cb));
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The activity the app started next, created and shown as the system would. */
    private <T extends Activity> T next(Class<T> type) {
        Intent[] intent = new Intent[1];
        AppHost.idleUntil(() -> {
            Intent i = started();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                intent[0] = i;
            }
            return intent[0] != null;
        }, 10000);
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
