package com.obvetec.app.mainphase.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.manager.ResultCallback;
import app.manager.SDKManager;
import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.loginphase.WelcomeActivity;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;

import host.AppHost;

import java.time.Duration;
import java.util.function.Consumer;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInCloud;

/**
 * Base of the screen tests: a new account with one gateway in the stand-in cloud, and the app
 * started from its launcher (welcome, login) up to the main screen. The host's part: the bound
 * services get their real binders, and each started activity is created as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FromStartTest {
    protected static final String PASSWORD = "Abc123";
    private static int accounts;
    protected StandInCloud cloud;
    protected Application app;
    protected String mobile, gateway;
    protected MainActivity main;

    @Before
    public void startApp() throws Exception {
        cloud = StandInCloud.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.bindService(app, MqttService.class);
        AppHost.bindService(app, SmartCareService.class);
        mobile = register();
        gateway = "gw" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main = logIn(next(LoginActivity.class), PASSWORD);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
    }

    @After
    public void endSession() {
        SDKManager.getInstance(app).endSDKAndLogout();
    }

    /** A new mobile account, registered with the SMS code the stand-in sent. */
    protected String register() {
        String account = String.format("136%08d", ++accounts);
        FromStartTest.<String>await(cb -> UserManager.getInstance(app).getSmsVerifyCode(account, "registration", null, null, cb));
        FromStartTest.<String>await(cb -> UserManager.getInstance(app).register(account, PASSWORD, cloud.world.smsCode(account), null, null, cb));
        return account;
    }

    /** What a manager call ends with; an error fails the test. */
    protected static <T> T await(Consumer<ResultCallback<T>> request) {
        Object[] result = {null, false};
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
                result[1] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError("error " + errorCode);
            }
        });
        AppHost.idleUntil(() -> (boolean) result[1], 10000);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    protected MainActivity logIn(LoginActivity login, String password) {
        type(login, R.id.etUserName, mobile);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btLogin).performClick();
        return next(MainActivity.class);
    }

    /** The activity the app starts next, created and resumed. */
    protected <T extends Activity> T next(Class<T> type) {
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a view and runs what the click queued. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
