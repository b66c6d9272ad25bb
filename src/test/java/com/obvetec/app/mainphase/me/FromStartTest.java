package com.obvetec.app.mainphase.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.MainActivity;

import host.AppHost;
import host.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInCloud;

/**
 * Base of the screen tests: a new account with one gateway in the stand-in cloud, and the app
 * started from its launcher (welcome, login) up to the main screen, in the host's session
 * (host.Session), which shows each screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FromStartTest {
    protected static final String PASSWORD = "Abc123";
    /**
     * Static, so every account in this JVM gets a new number: 13600000001, 13600000002, and so on.
     */
    private static int accounts;
    protected Session session;
    protected StandInCloud cloud;
    protected Application app;
    protected String mobile, gateway;
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        session = Session.start(Session::inBuild, null);
        cloud = session.cloud;
        app = session.app;
        mobile = register();
        // Derived from the mobile number, so each test's gateway is distinct.
        gateway = "gw" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        main = logIn(PASSWORD);
        assertFalse(session.shows("tvAtSleepButton")); // the consent dialog over Home takes every touch
        // Until this dialog is dismissed no tab or click reaches the screen; getLatestDialog is
        // null if it never appeared.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
    }

    @After
    public void endSession() {
        // Each test gets a new session, and this one is closed even when the test fails.
        session.close();
    }

    /** A new mobile account, registered with the SMS code the stand-in sent. */
    protected String register() {
        // %08d pads to eight digits, so the numbers stay eleven digits long while accounts is
        // below 100000000.
        return AppHost.register(app, cloud.world, String.format("136%08d", ++accounts), PASSWORD);
    }

    /** From the login screen, up to the main screen. */
    protected MainActivity logIn(String password) {
        session.run("login " + mobile + " " + password);
        return next(MainActivity.class);
    }

    /** The screen the app shows next, once the screens are still; it is of type. */
    protected <T extends Activity> T next(Class<T> type) {
        // Settling first lets a screen that is still starting count; comparing names makes a
        // failure show which screen is up.
        assertEquals(type.getName(), session.settle().current().getClass().getName());
        return type.cast(session.current());
    }

    /** Clicks a view and runs what the click queued. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so its effects are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /**
     * Only sets the text; no listener work is run until the next click or idle.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the warning bar the screen shows. */
    protected static String warning(Activity activity) {
        return text(activity, R.id.tv_warning_text);
    }

    /** Selects a tab of the main screen: 0 home, 1 add, 2 found, 3 mine. */
    protected void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        // Idles like click, so the tab's screen has switched when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
