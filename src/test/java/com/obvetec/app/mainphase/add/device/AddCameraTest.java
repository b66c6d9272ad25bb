package com.obvetec.app.mainphase.add.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.SmartCareApplication;
import com.obvetec.app.util.Utils;

import android.goscam.qrcode.QRCodeUtlis;

import app.adapter.DeviceAdapter;
import app.manager.ResultCallback;
import app.manager.SDKManager;
import app.manager.UserManager;
import host.AppHost;
import ipcam.SimulatedCamera;
import qrscan.QrScanActivity;
import standin.StandInCloud;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    @Test
    public void aCameraIsAddedByQrCodeAndWifiSetup() throws Exception {
        StandInCloud cloud = StandInCloud.start();
        SmartCareApplication app = (SmartCareApplication) RuntimeEnvironment.getApplication();
        AppHost.bindService(app, MqttService.class);
        String mobile = "13900001111";
        String gateway = "gw" + mobile;
        AddCameraTest.<String>await(cb -> UserManager.getInstance(app).getSmsVerifyCode(mobile, "registration", null, null, cb));
        AddCameraTest.<String>await(cb -> UserManager.getInstance(app).register(mobile, "Abc123", cloud.world.smsCode(mobile), null, null, cb));
        cloud.world.addGateway(mobile, gateway, "Home");
        String token = await(cb -> UserManager.getInstance(app).login(mobile, "Abc123", null, null, cb));
        AddCameraTest.<int[]>await(cb -> SDKManager.getInstance(app).startSDK(mobile, token, cb));
        Utils.saveLastAccount(app, mobile); // as the login screen leaves it
        Utils.saveFamilyUuid(app, gateway);

        SimulatedCamera camera = new SimulatedCamera("ADDEDBYQRCODECAM111A", "admin", "<DEFAULT_DEVICE_PASSWORD>", "V1");
        System.setProperty("smartconn.port", String.valueOf(camera.awaitWifiSetup("home", "secret")));

        Activity guide = Robolectric.buildActivity(AddNewCameraSecondGuideActivity.class,
                new Intent().putExtra("device_type", 7)).setup().get();
        guide.findViewById(R.id.btAddCameraHintNext).performClick();
        Intent scan = shadowOf(guide).getNextStartedActivityForResult().intent;
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
        showLabel(scanner, label(camera.uid));
        shadowOf(guide).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity setup = Robolectric.buildActivity(AddNewCameraActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.btAddCameraHintNext).performClick();
        AppHost.idleUntil(() -> setup.findViewById(R.id.etWifiSSID) != null, 5000);
        ((TextView) setup.findViewById(R.id.etWifiSSID)).setText("home");
        ((TextView) setup.findViewById(R.id.etWifiPwd)).setText("secret");
        setup.findViewById(R.id.start_camera_setup).performClick();

        Activity result = Robolectric.buildActivity(CameraSetupResultActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        AppHost.idleUntil(() -> result.findViewById(R.id.llCamSetupSuccess).getVisibility() == View.VISIBLE, 30000);

        AppHost.bindService(app, SmartCareService.class);
        GridView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.glHomeDeviceList);
        AppHost.idleUntil(() -> home.getCount() > 1, 10000); // the gateway and the camera
        ScDevice added = ((DeviceAdapter) home.getAdapter()).getDevice(1);
        assertEquals(camera.uid, added.getDeviceId());
        assertEquals(7, added.getDeviceType());
    }

    /** The platform's part: the preview surface comes, then a preview frame (NV21) of the label. */
    private static void showLabel(QrScanActivity scanner, String label) throws Exception {
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(label, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        scanner.onPreviewFrame(frame, camera);
    }

    /** The QR code on the camera's label, as its maker writes it. */
    private static String label(String uid) throws Exception {
        Constructor<QRCodeUtlis.SmartQRC> label = QRCodeUtlis.SmartQRC.class.getDeclaredConstructor(
                QRCodeUtlis.QRCAction.class, String.class, String.class, String.class);
        label.setAccessible(true);
        return QRCodeUtlis.SmartQRC.getEncryptyContent(label.newInstance(QRCodeUtlis.QRCAction.IPC_SHARED, uid, "", ""));
    }

    private static <T> T await(Consumer<ResultCallback<T>> call) {
        Object[] reply = new Object[2];
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                reply[0] = value;
                reply[1] = "done";
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                reply[1] = "error " + errorCode;
            }
        });
        AppHost.idleUntil(() -> reply[1] != null, 10000);
        assertEquals("done", reply[1]);
        @SuppressWarnings("unchecked")
        T value = (T) reply[0];
        return value;
    }
}
