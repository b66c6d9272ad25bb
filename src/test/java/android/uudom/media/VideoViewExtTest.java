/*
 * Puts a VideoSurface into a bare activity, stands in for the platform by calling surfaceCreated
 * and surfaceDestroyed by hand, and collects what the view reports through its photo callback as
 * strings in the events queue. Free space in the temporary folder is set through ShadowStatFs,
 * which is how the second test runs out of room. Each test then compares the first string that
 * arrives with the one it expects.
 */
package android.uudom.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.goscam.media.VideoSurface;

import java.io.File;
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
import org.robolectric.shadows.ShadowStatFs;

/** The live camera view's jobs that CameraPlayActivityTest does not check: the last scene kept on pause, a photo with no space left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoViewExtTest {
    /** Annex-B key frame: an SPS announcing 64x48, a PPS and an IDR slice. */
    private static final byte[] KEY_FRAME = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xF4, 0x23, (byte) 0xC8,
            0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21};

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
        dir = tmp.newFolder("camera");
        // 100000 free blocks, about 400 MB at the 4 KB block size the 1037 comment implies, plenty
        // for any photo.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        view.surfaceCreated(view.getHolder()); // the platform's part: the surface is there
    }

    @After
    public void destroySurface() {
        // Ends the surface the @Before created, so each test's view is stopped before the next
        // builds a new one.
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void pauseSavesTheLastSceneAsThumbnail() throws Exception {
        String path = new File(dir, "last.jpg").getPath();
        // Setting the path shows nothing yet; the view saves the scene only when a frame has been
        // shown and the view is paused.
        view.setLastSenceFilePath(path);
        assertEquals("last " + path, feedUntilEvent());
        // The thumbnail was really written, not just reported.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void withNoSpaceLeftAPhotoFails() throws Exception {
        ShadowStatFs.registerStats(dir, 100000, 100, 100); // 400 KB free
        // The failure shows twice: takePhoto returns false at once, and the callback still reports
        // the error code.
        assertFalse(view.takePhoto(new File(dir, "snap.jpg").getPath()));
        assertEquals("photo failed " + OnTakePhotoCallback.TAKEPHOTO_ERR_NO_MORE_SPACE, next());
    }

    /** Feeds key frames, pausing the view after each, until the view reports. */
    private String feedUntilEvent() throws InterruptedException {
        // At most 500 rounds of up to 10 ms waiting each, about 5 s before giving up.
        for (int i = 0; i < 500; i++) {
            // i serves as the frame's time, and 64 by 48 matches the size the key frame announces.
            view.displayH264Frame(KEY_FRAME, KEY_FRAME.length, true, i, 64, 48);
            // Pausing after every frame lets whichever frame the view shows first be saved; the
            // loop stops on the first event of any kind, so a wrong event fails the caller's
            // assertion.
            view.onPause();
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("the view reported nothing");
    }

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        // fail throws, so a null event is never returned.
        if (event == null) {
            fail("no event from the render thread");
        }
        return event;
    }
}
