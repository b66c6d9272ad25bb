/*
 * Walks a camera through being added, from the guide to the scan of its QR label, Wi-Fi setup and
 * registration, and then checks that it sits on Home. The test registers and logs in an account
 * with a gateway. It starts a SimulatedCamera that waits for Wi-Fi setup and publishes its port
 * through a system property, then drives the screens through Session. showLabel stands in for the
 * platform during the scan, and label builds the label text with the camera maker's QR library.
 */
package com.obvetec.app.mainphase.add.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.util.SmartCareApplication;

import android.goscam.qrcode.QRCodeUtlis;

import app.adapter.DeviceAdapter;
import app.manager.SignedInTest;
import host.Session;
import ipcam.SimulatedCamera;
import qrscan.QrScanActivity;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** Adding a camera: its QR label scanned, its Wi-Fi set up, registered with the cloud, on Home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddCameraTest.App.class)
public class AddCameraTest {

    /** The app, on a phone whose storage is there. */
    public static class App extends SmartCareApplication {
        @Override
        public void onCreate() {
            // Storage is marked as mounted before super.onCreate, so the app already sees it when
            // it starts.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    private Session session;

    @Before
    public void start() throws Exception {
        session = Session.start(Session::inBuild, null);
    }

    @After
    public void close() {
        session.close();
    }

    @Test
    public void aCameraIsAddedByQrCodeAndWifiSetup() throws Exception {
        String mobile = SignedInTest.register(session.app, session.cloud, "Abc123");
        session.cloud.world.addGateway(mobile, "gw" + mobile, "Home");
        session.run("login " + mobile + " Abc123");

        SimulatedCamera camera = new SimulatedCamera("ADDEDBYQRCODECAM111A", "admin", "<DEFAULT_DEVICE_PASSWORD>", "V1");
        // awaitWifiSetup returns a port, which is put in the smartconn.port property before the
        // setup screens run.
        System.setProperty("smartconn.port", String.valueOf(camera.awaitWifiSetup("home", "secret")));

        // device_type 7 is the type the added device carries on Home afterwards.
        session.open(new Intent(session.app, AddNewCameraSecondGuideActivity.class).putExtra("device_type", 7));
        session.tap("btAddCameraHintNext");
        showLabel((QrScanActivity) session.current(), label(camera.uid));
        session.settle().tap("btAddCameraHintNext"); // the camera setup, with the scanned camera
        session.waitFor(() -> session.shows("etWifiSSID"));
        session.type("etWifiSSID", "home").type("etWifiPwd", "secret").tap("start_camera_setup");
        // Setup and registration get up to 30000 ms here, longer than the other waits.
        session.waitFor(() -> session.shows("llCamSetupSuccess"), 30000);

        GridView home = session.open(new Intent(session.app, MainActivity.class)).current().findViewById(R.id.glHomeDeviceList);
        session.waitFor(() -> home.getCount() > 1); // the gateway and the camera
        // Position 1 is the camera's row, after the gateway at 0.
        ScDevice added = ((DeviceAdapter) home.getAdapter()).getDevice(1);
        assertEquals(camera.uid, added.getDeviceId());
        assertEquals(7, added.getDeviceType());
    }

    /** The platform's part: the preview surface comes, then a preview frame (NV21) of the label. */
    private static void showLabel(QrScanActivity scanner, String label) throws Exception {
        // The scanner's first content child is its preview SurfaceView.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Calling surfaceCreated on each registered callback plays the platform announcing
            // that the preview surface is ready.
            callback.surfaceCreated(holder);
        }
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(label, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds width times height luma bytes followed by half as many interleaved
        // chroma bytes, which are filled with 128. A 640 by 480 preview gives 460800 bytes, of
        // which the first 307200 are luma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Each module is written as luma 0 if it is dark and 255 if it is light, row by
                // row.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanner.onPreviewFrame(frame, camera);
    }

    /** The QR code on the camera's label, as its maker writes it. */
    private static String label(String uid) throws Exception {
        // The constructor is fetched with getDeclaredConstructor and made accessible, so it can be
        // called even though it is not public.
        Constructor<QRCodeUtlis.SmartQRC> label = QRCodeUtlis.SmartQRC.class.getDeclaredConstructor(
                QRCodeUtlis.QRCAction.class, String.class, String.class, String.class);
        label.setAccessible(true);
        // The label is built for IPC_SHARED with the uid and two empty strings, then encoded by
        // getEncryptyContent into the text the scanner reads.
        return QRCodeUtlis.SmartQRC.getEncryptyContent(label.newInstance(QRCodeUtlis.QRCAction.IPC_SHARED, uid, "", ""));
    }
}
