package android.goscam.smartconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.goscam.app.AppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ipcam.SimulatedCamera;

/** The camera setup screen's Wi-Fi hand-over, against a stand-in camera waiting for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartConnectionTest {

    @Test
    public void theCameraJoinsTheWifiAndIsMatched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppImpl.init(app, app.getPackageName());
        SimulatedCamera camera = new SimulatedCamera("SETUPWIFICAMERA0111A", "admin", "pwd", "V1");
        System.setProperty("smartconn.port", String.valueOf(camera.awaitWifiSetup("home", "secret")));

        final BlockingQueue<String> matched = new LinkedBlockingQueue<>();
        SmartConnection connection = SmartConnection.select(1);
        SmartConfig config = new SmartConfig();
        config.ssid = "home";
        config.pwd = "secret";
        config.usr = "admin";
        config.build();
        connection.config(config);
        connection.init();
        connection.start(app, camera.uid, 90, new SmartConnection.SmartConnectionCallback() {
            @Override
            public void onSmartConnnectionMatched(String uid, boolean isMatched, long costInMillSec) {
                matched.add(uid + isMatched);
            }

            @Override
            public void onSmartConnnectionTimeout(String uid) {
                matched.add("timeout");
            }
        });
        assertEquals(camera.uid + true, matched.poll(10, TimeUnit.SECONDS));
        connection.release();
    }
}
