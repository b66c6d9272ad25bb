/*
 * Writes a recording with GosMediaBox, a video frame and an audio frame every 125 ms, then opens
 * it as an app would, through GosMediaBoxPlayer.play, and runs the started activity under
 * Robolectric. The first test checks the title, the length label, the playing time reaching the
 * end and that sound reached an AudioTrack; the second checks the title of a file whose name lacks
 * ".gmb". The views are found by child position, so the checks depend on the order in which the
 * player builds its screen.
 */
package android.goscam.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.goscam.media.ipc.GosMediaBox;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetec.app.mainphase.add.device.AddCameraTest;

import host.AppHost;

import ipcam.Adts;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/** The .gmb player, opened on a recording as its play() opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddCameraTest.App.class)
public class GosMediaBoxPlayerTest {
    /**
     * Written as the first video frame only; write marks a frame as key by comparing the array
     * reference with this one, not by its content.
     */
    private static final byte[] KEY_FRAME = { 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE4,
            0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80, 0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84 };

    @Test
    public void playsARecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "front door.gmb");
        GosMediaBox box = new GosMediaBox(file.getPath(), 1280, 720, 8);
        // i runs 0 to 16, 17 frame pairs; the last is 16 * 125 = 2000 ms after the first, which
        // the player shows as 00:02.
        for (int i = 0; i <= 16; i++) { // 2 s at 8 fps, with the sound
            long time = 5000000 + i * 125; // the camera's clock, ms
            // Frames after the first are short non-key frames, each made distinct by its last byte
            // i.
            write(box, GosMediaBox.DATA_HEAD.DATATYPE_VIDEO, time, i == 0 ? KEY_FRAME : new byte[] { 0, 0, 0, 1, 0x41, (byte) i });
            // Each audio frame carries the same time as its video frame, so sound runs along the
            // whole 2 s.
            write(box, GosMediaBox.DATA_HEAD.DATATYPE_AUDIO, time, Adts.frame(new byte[120], 16000, 1));
        }
        box.close();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Gathers every byte the player hands to any AudioTrack; its size later proves that sound
        // was played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });

        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        GosMediaBoxPlayer.play(opener, file.getPath());
        // play() only starts an intent, which Robolectric does not launch; building the player
        // from that very intent keeps the extras play() sets under test.
        ActivityController<GosMediaBoxPlayer> player = Robolectric.buildActivity(GosMediaBoxPlayer.class,
                shadowOf(opener).getNextStartedActivity()).setup();
        // The screen is the content's first child: its child 0 is the title bar, whose child 0 is
        // the title, and its child 2 the controls, whose child 0 is the playing time and child 2
        // the length.
        ViewGroup screen = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup controls = (ViewGroup) screen.getChildAt(2);
        TextView now = (TextView) controls.getChildAt(0);
        assertEquals("front door", ((TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0)).getText().toString());
        // The length is shown at once, before playback reaches the end.
        assertEquals("00:02", ((TextView) controls.getChildAt(2)).getText().toString());
        // Runs the app until the time label reads 00:02 and some sound was played, for at most
        // 10000 ms.
        AppHost.idleUntil(() -> "00:02".equals(now.getText().toString()) && played.size() > 0, 10000);
        assertEquals("00:02", now.getText().toString());
        assertTrue(played.size() > 0);
        player.pause().stop().destroy();
    }

    @Test
    public void aRecordingNamedWithoutGmbIsTitledByItsName() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "front door");
        // A box closed with no frames: only the file name should matter for the title.
        new GosMediaBox(file.getPath(), 1280, 720, 8).close();
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        GosMediaBoxPlayer.play(opener, file.getPath());
        ActivityController<GosMediaBoxPlayer> player = Robolectric.buildActivity(GosMediaBoxPlayer.class,
                shadowOf(opener).getNextStartedActivity()).setup();
        ViewGroup screen = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("front door", ((TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0)).getText().toString());
        player.pause().stop().destroy();
    }

    private static void write(GosMediaBox box, int type, long time, byte[] data) {
        GosMediaBox.DATA_HEAD head = new GosMediaBox.DATA_HEAD();
        head.iDataType = type;
        head.iKeyFrame = data == KEY_FRAME ? 1 : 0;
        head.iDataSize = data.length;
        head.lTime = time;
        // The header is turned into bytes and its SIZE passed with it; the data length is passed
        // the same way.
        box.writeMediaFrame(GosMediaBox.DATA_HEAD.toBytes(head), GosMediaBox.DATA_HEAD.SIZE, data, data.length);
    }
}
