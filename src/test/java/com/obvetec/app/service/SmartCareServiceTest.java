package com.obvetec.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.gateway.AppVersion;
import app.manager.NotificationCenter;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.CopyRightActivity;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.Utils;

import host.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session service after a login against the stand-in cloud: what the cloud pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCareServiceTest {
    /**
     * Numbers start with 134 here, 13400000001 and on, apart from the 136 numbers of
     * FromStartTest.
     */
    private static int accounts;
    private Session session;
    private String mobile, gateway;

    @Before
    public void signIn() throws Exception {
        // Only login-phase screens are started, which is why no dialog has to be dismissed here.
        session = Session.start(name -> name.startsWith("com.obvetec.app.loginphase."), null);
        mobile = String.format("134%08d", ++accounts);
        gateway = "gw" + mobile;
        session.register(mobile, "Abc123").run("login " + mobile + " Abc123");
    }

    @After
    public void close() {
        session.close();
    }

    @Test
    public void aTokenInvalidPushReturnsToLogin() {
        // the gateway setup that the login opens is left out by the launch filter (which keeps out the main
        // screen, whose Home would store the gateway as a device too); any screen of the app stands in front
        session.open(new Intent(session.app, CopyRightActivity.class));
        session.cloud.world.invalidateTokens(mobile);
        session.waitFor(() -> session.current().getFragmentManager().findFragmentByTag("TokenInvalidPopup") != null);
        // "button1" is the dialog's positive button; after it the app is back at login.
        session.tap("button1");
        assertTrue(session.current() instanceof LoginActivity);
        // The stored token is cleared to the empty string, not removed with the user.
        assertEquals("", DbHelper.getUserByAccount(mobile).getEncryptToken());
    }

    @Test
    public void pushesBecomeStoreUpdatesAndBroadcasts() {
        // the home is set up; started again, the app logs in by itself with a new MQTT client,
        // which takes over from the old one
        session.cloud.world.addGateway(mobile, gateway, "Home");
        // The gateway is bound before the restart, so the automatic login sees it.
        session.restart();
        session.cloud.world.deviceInRange(gateway, 1, "door" + mobile, "Front door");
        session.waitFor(() -> DbHelper.getDeviceById("door" + mobile) != null);
        // The joined sensor is stored under this gateway, and under no other family.
        assertEquals(1, DbHelper.getDevicesByFamily(gateway).size());
        assertTrue(shadowOf(session.app).getBroadcastIntents().stream().anyMatch(i -> Utils.ACTION_NEW_DEVICE.equals(i.getAction())));
        // its joining is logged: a notification with the app's sound, and the unread count
        NotificationManager notifications = (NotificationManager) session.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The joining log is posted as notification 2.
        session.waitFor(() -> shadowOf(notifications).getNotification(2) != null);
        Notification logged = shadowOf(notifications).getNotification(2);
        assertEquals("Front door joined", shadowOf(logged).getContentText());
        // The sound URI ends with the raw resource id, so its last segment parses to
        // R.raw.notification_sound.
        assertEquals(R.raw.notification_sound, Integer.parseInt(logged.sound.getLastPathSegment()));
        // 1 is the joining log alone.
        session.waitFor(() -> PreferencesHelper.getIntPref(session.app, "pref_unread_timelog_number", 0) == 1);

        session.cloud.world.appVersion(3, "1.2", "https://apps.example/smartcare.apk", "", 1);
        session.waitFor(() -> DbHelper.getAppVersion() != null);
        // an older version is not kept: the service has it before this listener, which comes after
        List<Long> seen = new ArrayList<>();
        NotificationCenter.getInstance(session.app).addCommonListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Other messages add -1, so any of them breaks the single-element check below.
                seen.add(msg.what == 9 ? ((AppVersion) msg.obj).getVersionNum() : -1);
            }
        });
        session.cloud.world.appVersion(2, "1.1", "https://apps.example/old.apk", "", 1);
        // Settling after the wait lets any later messages arrive before the checks.
        session.waitFor(() -> seen.contains(2L)).settle();
        // The stored version stays 3; the listener still sees version 2.
        assertEquals(3, DbHelper.getAppVersion().getVersionNum());
        assertEquals(Collections.singletonList(2L), seen);
    }
}
