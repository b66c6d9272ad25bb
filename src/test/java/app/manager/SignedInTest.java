package app.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInCloud;

/**
 * Base of the tests against the stand-in cloud: a new account with one gateway, registered and
 * logged in through UserManager, its MQTT session started through SDKManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SignedInTest {
    static final String PASSWORD = "Abc123";
    /**
     * Static, so no two tests in a run register the same mobile.
     */
    private static int accounts;
    StandInCloud cloud;
    Application app;
    String mobile, gateway, token;
    /** Device ids of this test's world (unique, as hardware ids are). */
    String plug, camera;
    int[] started;

    @Before
    public void signIn() throws Exception {
        cloud = StandInCloud.start();
        System.loadLibrary("ziven-jni");
        app = RuntimeEnvironment.getApplication();
        // Bound before startSDK, which starts the MQTT session.
        AppHost.bindService(app, MqttService.class);
        mobile = register(app, cloud, PASSWORD);
        // Ids are built from the mobile, so they are unique per test as the mobile is.
        gateway = "gw" + mobile;
        plug = "plug" + mobile;
        camera = "cam" + mobile;
        // Added before login, so startSDK reports one family.
        cloud.world.addGateway(mobile, gateway, "Home");
        token = await(cb -> UserManager.getInstance(app).login(mobile, PASSWORD, null, null, cb));
        started = await(cb -> SDKManager.getInstance(app).startSDK(mobile, token, cb));
    }

    @After
    public void signOut() {
        SDKManager.getInstance(app).endSDKAndLogout();
    }

    /** Registers a new mobile with the SMS code the stand-in sent. */
    public static String register(Application app, StandInCloud cloud, String password) {
        // %08d zero-pads the counter to eight digits. For example, the third account is
        // 13900000003.
        return AppHost.register(app, cloud.world, String.format("139%08d", ++accounts), password);
    }

    static <T> T await(Consumer<ResultCallback<T>> call) {
        return AppHost.await(call);
    }

    static String text(Consumer<ResultCallback<String>> call) {
        return await(call);
    }

    static <T> Reply<T> reply(Consumer<ResultCallback<T>> call) {
        Reply<T> reply = new Reply<>();
        call.accept(reply);
        // Waits up to 10 s for either callback.
        AppHost.idleUntil(() -> reply.done, 10000);
        return reply;
    }

    /** The error code a String call ends with. */
    static Integer error(Consumer<ResultCallback<String>> call) {
        // null when the call ended with onSuccess.
        return reply(call).error;
    }

    /** A callback that keeps the error it ends with. */
    static class Reply<T> extends ResultCallback<T> {
        Integer error;
        boolean done;

        @Override
        public void onSuccess(T t) {
            // The value is dropped; only that the call ended is kept.
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            error = errorCode;
            done = true;
        }
    }

    /** A NotificationCenter listener that keeps each message. */
    static class Events extends Handler {
        final List<Message> got = new ArrayList<>();

        Events() {
            // Main looper, so messages are handled as the test idles it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy, because the Message passed in is recycled after it is handled.
            got.add(Message.obtain(msg));
        }

        Object await(int what) {
            AppHost.idleUntil(() -> got.stream().anyMatch(m -> m.what == what), 10000);
            // Gives the first message of that kind even if more came. get() throws if none came
            // within 10 s.
            return got.stream().filter(m -> m.what == what).findFirst().get().obj;
        }
    }
}
