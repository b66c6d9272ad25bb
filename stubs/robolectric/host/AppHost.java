package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.manager.ResultCallback;
import app.manager.UserManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import standin.World;

/**
 * The host's part under Robolectric, done on a device by Android itself (not by the app):
 * - bindService: Robolectric creates no service for a bind and hands a null binder; this creates
 *   the service and hands its real binder (Paho's MqttAndroidClient binds MqttService so).
 * - waiting: replies and pushes reach the app on the main looper, which Robolectric runs only
 *   when asked; idleUntil runs it as time goes by until a condition holds, await until a call of
 *   the app answers.
 * - register: an account made beforehand, with the SMS code that the stand-in cloud sent.
 */
public final class AppHost {
    /** The real time up to which the main looper's clock has followed (idleUntil's and Session's waits share it). */
    static long clock;

    private AppHost() {
    }

    /** Runs the main looper with its clock moved on by the real time gone by since clock, then sets clock to now. */
    static void followRealTime() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
    }

    /** Makes a later bindService of app for this service class get the real service's binder. */
    public static <T extends Service> T bindService(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        // The service is created once here, and nothing here destroys it. On Android, a service
        // that is only bound is destroyed once its last client unbinds.
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        // per intent, so that each bound service (Paho's, the app's own) keeps its own binder
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
                service.onBind(intent));
        return service;
    }

    /**
     * Runs the main looper, its clock following the real one (past each vsync, which the views wait
     * for), until done holds; fails after timeoutMillis.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        long start = System.currentTimeMillis();
        clock = start;
        while (!done.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMillis) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            followRealTime();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes the call with a callback and runs the main looper until it answers; an error fails. What
     * the callback is told later (SDKManager tells its start's callback of a lost connection) is not
     * the answer.
     */
    public static <T> T await(Consumer<ResultCallback<T>> call) {
        Object[] reply = new Object[2];
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                answer(t, "");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                answer(null, "error " + errorCode + ": " + errorMsg);
            }

            private void answer(Object value, String error) {
                if (reply[1] == null) {
                    reply[0] = value;
                    reply[1] = error;
                }
            }
        });
        idleUntil(() -> reply[1] != null, 10000);
        if (!reply[1].equals("")) {
            throw new AssertionError(reply[1]);
        }
        @SuppressWarnings("unchecked") T value = (T) reply[0];
        return value;
    }

    /** Registers mobile with password through the app's UserManager, with the SMS code that the cloud sent it. */
    public static String register(Application app, World world, String mobile, String password) {
        AppHost.<String>await(cb -> UserManager.getInstance(app).getSmsVerifyCode(mobile, "registration", null, null, cb));
        AppHost.<String>await(cb -> UserManager.getInstance(app).register(mobile, password, world.smsCode(mobile), null, null, cb));
        return mobile;
    }
}
