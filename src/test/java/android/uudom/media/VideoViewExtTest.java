package android.uudom.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.goscam.media.VideoSurface;
import android.os.SystemClock;
import android.uudom.view.VideoViewImpl;
import android.view.MotionEvent;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

/** The live camera view as CameraPlayActivity drives it: frames in, photos, thumbnail, recordings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewExtTest {
    /** Annex-B key frame: an SPS announcing 64x48, a PPS and an IDR slice. */
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xF4, 0x23, (byte) 0xC8,
            0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};
    private static final byte[] P_FRAME = {0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private VideoSurface view;
    private File dir;

    @Before
    public void showLiveView() throws Exception {
        ShadowChoreographer.setPaused(true); // vsync only as the clock moves: the view re-posts its frame callback each frame
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        view = new VideoSurface(activity);
        activity.setContentView(view);
        view.setOnTakePhotoCallback(new OnTakePhotoCallback() {
            public void onTakePhotoDone(String path) { events.add("photo " + path); }
            public void onTakePhotoLastSence(String path) { events.add("last " + path); }
            public void onTakePhotoFailed(String path, int err) { events.add("photo failed " + err); }
        });
        view.setOnVideoRecorderCallback(new OnVideoRecorderCallback() {
            public void onVideoRecorderStart() { events.add("start"); }
            public void onVideoRecorderTick(long used) { }
            public void onVideoRecorderStop(String path) { events.add("stop " + path); }
            public void onVideoRecorderIntterupted(int errCode) { events.add("interrupted " + errCode); }
        });
        dir = tmp.newFolder("camera");
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        view.surfaceCreated(view.getHolder()); // the platform's part: the surface is there
    }

    @After
    public void destroySurface() {
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void photoIsSavedFromTheNextDecodedFrameAndScanned() throws Exception {
        String path = new File(dir, "snap.jpg").getPath();
        assertTrue(view.takePhoto(path));
        assertEquals("photo " + path, feedUntilEvent(false));
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(path).getWidth());
        awaitScanned(path);
    }

    @Test
    public void pauseSavesTheLastSceneAsThumbnail() throws Exception {
        String path = new File(dir, "last.jpg").getPath();
        view.setLastSenceFilePath(path);
        assertEquals("last " + path, feedUntilEvent(true));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void twoRecordingsEachWriteTheirFramesToTheirFile() throws Exception {
        view.setUseMediaCodecMuxer(false);
        for (String name : new String[]{"one.mp4", "two.mp4"}) {
            String path = new File(dir, name).getPath();
            view.clickToggleRecording(path);
            assertEquals("start", next());
            assertTrue(view.isRecordingEnabled());
            view.displayH264Frame(KEY_FRAME, KEY_FRAME.length, true, 0, 64, 48);
            view.displayH264Frame(P_FRAME, P_FRAME.length, false, 125, 64, 48);
            view.clickToggleRecording(path);
            assertEquals("stop " + path, next());
            assertFalse(view.isRecordingEnabled());
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            frames.write(KEY_FRAME);
            frames.write(P_FRAME);
            assertArrayEquals(frames.toByteArray(), Files.readAllBytes(new File(path).toPath()));
            awaitScanned(path);
        }
    }

    @Test
    public void withNoSpaceLeftPhotoAndRecordingFailUntilThereIsRoom() throws Exception {
        ShadowStatFs.registerStats(dir, 100000, 100, 100); // 400 KB free
        String video = new File(dir, "rec.mp4").getPath();
        assertFalse(view.takePhoto(new File(dir, "snap.jpg").getPath()));
        assertEquals("photo failed " + OnTakePhotoCallback.TAKEPHOTO_ERR_NO_MORE_SPACE, next());
        view.clickToggleRecording(video);
        assertEquals("interrupted " + OnVideoRecorderCallback.VIDEOREC_ERR_NO_MORE_SPACE_ON_START, next());
        assertFalse(view.isRecordingEnabled());

        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        view.setUseMediaCodecMuxer(false);
        view.clickToggleRecording(video);
        assertEquals("start", next());
    }

    @Test
    public void swipeAtFittedSizeAsksForTranslationAndPansOnceZoomed() throws Exception {
        int[] requests = {0};
        view.setOnTranslationRequestListener(direction -> requests[0]++);
        swipeRight();
        assertEquals(1, requests[0]);
        view.setScale(VideoViewImpl.DEFAULT_MID_SCALE);
        swipeRight();
        assertEquals(1, requests[0]);
    }

    private void swipeRight() {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    /** Feeds key frames (pausing the view after each when asked) until the view reports. */
    private String feedUntilEvent(boolean pause) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            view.displayH264Frame(KEY_FRAME, KEY_FRAME.length, true, i, 64, 48);
            if (pause) {
                view.onPause();
            }
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("the view reported nothing");
    }

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        if (event == null) {
            fail("no event from the render thread");
        }
        return event;
    }

    private void awaitScanned(String path) {
        AppHost.idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().contains(path), 10000);
    }
}
