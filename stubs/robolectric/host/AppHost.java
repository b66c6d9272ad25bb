package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.manager.ResultCallback;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, done on a device by Android itself (not by the app):
 * - bindService: Robolectric creates no service for a bind and hands a null binder; this creates
 *   the service and hands its real binder (Paho's MqttAndroidClient binds MqttService so).
 * - waiting: replies and pushes reach the app on the main looper, which Robolectric runs only
 *   when asked; idleUntil runs it until a condition holds, await until a call of the app answers.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Makes a later bindService of app for this service class get the real service's binder. */
    public static <T extends Service> T bindService(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        // per intent, so that each bound service (Paho's, the app's own) keeps its own binder
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
                service.onBind(intent));
        return service;
    }

    /** Runs what the main looper has queued until done holds; fails after timeoutMillis. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Makes the call with a callback and runs the main looper until it answers; an error fails. */
    public static <T> T await(Consumer<ResultCallback<T>> call) {
        Object[] reply = new Object[2];
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                reply[0] = t;
                reply[1] = true;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                reply[1] = false;
                throw new AssertionError("error " + errorCode + ": " + errorMsg);
            }
        });
        idleUntil(() -> reply[1] != null, 10000);
        @SuppressWarnings("unchecked") T value = (T) reply[0];
        return value;
    }
}
