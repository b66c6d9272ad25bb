/*
 * Runs DevicePlayActivity with BridgeService created and a DeviceSdk camera for each test, and
 * checks what the activity drives on that camera: listening, talk, pan-tilt and picture-turning
 * parameters, pictures, recording, and opening the settings. open() creates the service before the
 * activity, then waits until the camera holds three parameter strings and is streaming; close()
 * destroys the activity unless a test already did, and then the service. The tests read the
 * camera's params, ptz, talk and recording, and two of them set streaming.
 */
package hsl.p2pipcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.device.AddCameraTest;
import com.obvetec.app.mainphase.devicedetail.camera.CameraPicturesViewActivity;

import hsl.p2pipcam.nativecaller.DeviceSdk;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** The P2P SDK's live view, started as its manifest entry allows, with the SDK's service running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddCameraTest.App.class)
public class DevicePlayActivityTest {
    /**
     * Starts at 1300 and is raised once per test instance, so the first test's camera id is 1301.
     */
    private static long cameras = 1300;
    private final long id = ++cameras; // one camera a test
    private DeviceSdk.Camera camera;
    private ServiceController<BridgeService> service;
    private ActivityController<DevicePlayActivity> controller;
    private DevicePlayActivity live;

    @Before
    public void open() {
        // The service is created before the activity, so the SDK is running when the activity
        // opens.
        service = Robolectric.buildService(BridgeService.class).create();
        controller = Robolectric.buildActivity(DevicePlayActivity.class, new Intent().putExtra("id", id)).setup();
        live = controller.get();
        // The test gets the same camera object the activity drives, by the id passed in the
        // intent.
        camera = DeviceSdk.camera(id);
        until(() -> camera.params.size() == 3); // the stream, and its three settings
        assertTrue(camera.streaming);
    }

    @After
    public void close() {
        if (!live.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void listensToTheCamera() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        live.findViewById(R.id.audio_item).performClick();
        until(() -> played.size() >= 3200); // 200 ms of the camera's sound
    }

    @Test
    public void talksToTheCamera() throws Exception {
        speak();
        touch(R.id.record_item, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        touch(R.id.record_item, MotionEvent.ACTION_UP);
        // Something must have been sent while talk was held for 300 ms.
        assertTrue(camera.talk.size() > 0);
        int sent = camera.talk.size();
        Thread.sleep(100);
        // Over the next 100 ms, the talk count must not grow after release.
        assertEquals(sent, camera.talk.size()); // released: no more talk
    }

    @Test
    public void movesAndTurnsThePicture() {
        live.findViewById(R.id.left).performClick();
        // Each tap leaves two values in ptz: 4 and 5 for left, then 0 and 1 for up.
        until(() -> camera.ptz.size() == 2);
        live.findViewById(R.id.up).performClick();
        until(() -> camera.ptz.size() == 4);
        assertEquals(Arrays.asList(4, 5, 0, 1), camera.ptz);
        live.findViewById(R.id.up_down_item).performClick();
        live.findViewById(R.id.left_right_item).performClick();
        // Entries 3 and 4 are the two toggles' requests, which follow the three from opening.
        assertEquals(Arrays.asList("8230 {\"param\":5,\"value\":3}", "8230 {\"param\":5,\"value\":2}"),
                camera.params.subList(3, 5));
    }

    @Test
    public void aPanTiltTapDoesNotHoldTheScreen() {
        live.findViewById(R.id.right).performClick();
        assertEquals(Arrays.asList(6), camera.ptz); // the tap is back before the stop
        until(() -> camera.ptz.size() == 2);
        // The second value arrives later, on another thread.
        assertEquals(Arrays.asList(6, 7), camera.ptz);
    }

    @Test
    public void takesPicturesAndOpensThem() {
        live.findViewById(R.id.btTakePic).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast's text after the first ':' is the saved picture's path.
        File picture = new File(toast.substring(toast.indexOf(':') + 1));
        assertTrue(picture.length() > 0);
        live.findViewById(R.id.btOpenCameraPic).performClick();
        Intent pictures = shadowOf(live).getNextStartedActivity();
        assertEquals(CameraPicturesViewActivity.class.getName(), pictures.getComponent().getClassName());
        // The path extra is the picture's folder with a trailing separator.
        assertEquals(picture.getParent() + File.separator, pictures.getStringExtra("path"));
        live.onBackPressed(); // leaves the last scene as a picture
        assertTrue(new File(picture.getParent(), "latest.jpg").length() > 0);
    }

    @Test
    public void recordsAVideo() {
        live.findViewById(R.id.btTakeVideo).performClick();
        assertTrue(((TextView) live.findViewById(R.id.tvRecordStatus)).getText().length() > 0);
        String file = camera.recording;
        assertTrue(new File(file).exists());
        live.findViewById(R.id.btTakeVideo).performClick();
        // The toast names the file the SDK recorded to, and stopping clears recording to null.
        assertEquals("录相己保存到:" + file, ShadowToast.getTextOfLatestToast());
        assertEquals(null, camera.recording);
    }

    @Test
    public void aFailedRecordingStartShowsNoRecording() {
        camera.streaming = false; // the stream has dropped: the SDK records nothing
        live.findViewById(R.id.btTakeVideo).performClick();
        // An empty status text shows the failed start left no recording state.
        assertEquals("", ((TextView) live.findViewById(R.id.tvRecordStatus)).getText().toString());
        camera.streaming = true;
        live.findViewById(R.id.btTakeVideo).performClick(); // starts, not stops
        assertTrue(camera.recording != null);
    }

    @Test
    public void leavingEndsRecordingAndTalk() throws Exception {
        speak();
        live.findViewById(R.id.btTakeVideo).performClick();
        touch(R.id.record_item, MotionEvent.ACTION_DOWN); // still held
        controller.pause().stop().destroy();
        // Destroying the screen with recording on and talk held must leave recording null.
        assertEquals(null, camera.recording);
        int sent = camera.talk.size();
        Thread.sleep(100);
        // Talk must stop growing over the next 100 ms.
        assertEquals(sent, camera.talk.size());
    }

    @Test
    public void opensTheSettings() {
        live.findViewById(R.id.button1).performClick();
        // button1 opens DeviceSettingsActivity.
        assertEquals(DeviceSettingsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    /** The microphone hears 20 ms of sound every 20 ms. */
    private static void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Each read sleeps 20 ms and then reports the full requested size as read.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1,1), with down and event time both now.
        live.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static void until(BooleanSupplier done) {
        // Gives up after 20 s, the limit passed to AppHost.idleUntil.
        AppHost.idleUntil(done, 20000);
    }
}
