/*
 * Opens CameraPlayActivity with the extras the detail screen passes, against a fresh
 * SimulatedCamera for each test, and checks connecting, pan-tilt, audio playback, talk, pictures
 * and recordings. openLiveScreen pauses the Choreographer, registers free space on external
 * storage, puts the device on SD, builds the activity and reports its video surface as created;
 * closeLiveScreen tears the activity down unless a test already did. until() idles the main looper
 * through AppHost until a condition holds, and idle() moves both the looper clock and real time.
 * audioThreads() counts only threads that were not running before the test started.
 */
package com.obvetec.app.mainphase.devicedetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.goscam.app.AppImpl;
import android.goscam.media.AACPlayer;
import android.goscam.media.AACRecorder;
import android.goscam.media.VideoSurface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.devicedetail.camera.CameraPicturesViewActivity;
import com.obvetec.app.mainphase.add.device.AddCameraTest;
import com.obvetec.app.util.Utils;

import app.adapter.CameraPicAdapter;
import host.AppHost;
import ipcam.SimulatedCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The live screen, opened as the detail screen opens it, against a stand-in pan-tilt camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AddCameraTest.App.class)
public class CameraPlayActivityTest {
    private static int cameras;
    /**
     * %03d pads the count; the third test gets "LIVESCREENCAM003111A", 20 characters like the
     * other UIDs.
     */
    private final String UID = String.format("LIVESCREENCAM%03d111A", ++cameras); // one camera a test
    private SimulatedCamera device;
    private ActivityController<CameraPlayActivity> controller;
    private CameraPlayActivity live;
    private File storage;
    private Set<Thread> earlierThreads; // those of the tests before, whose closing the test clock may not reach

    @Before
    public void openLiveScreen() {
        // The snapshot is taken before anything else in the setup, so threads started by this
        // test's screen are never in it.
        earlierThreads = Thread.getAllStackTraces().keySet();
        ShadowChoreographer.setPaused(true); // vsync only as the clock moves: the video view draws every frame
        storage = Environment.getExternalStorageDirectory();
        // 100000 blocks total, free and available. With the 4 KB blocks implied by the no-space
        // test's "400 KB" for 100 blocks, this is about 400 MB, enough for pictures and
        // recordings.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        device = new SimulatedCamera(UID, "admin", "<DEFAULT_DEVICE_PASSWORD>", "V2.1.7").joinWifi("home");
        device.quality = 1; // left on SD
        // setup() takes the activity through create, start and resume with these extras.
        controller = Robolectric.buildActivity(CameraPlayActivity.class, new Intent()
                .putExtra("key_camera_id", UID)
                .putExtra("key_camera_username", "admin")
                .putExtra("key_camera_password", "<DEFAULT_DEVICE_PASSWORD>")
                .putExtra("key_device_type", 12)).setup();
        live = controller.get();
        ViewGroup container = live.findViewById(R.id.video_container);
        // The video view is taken as the container's last child.
        VideoSurface video = (VideoSurface) container.getChildAt(container.getChildCount() - 1);
        video.surfaceCreated(video.getHolder()); // the platform's part: the surface is there
    }

    @After
    public void closeLiveScreen() {
        if (!live.isDestroyed()) { // a test may have closed it
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void connectsAndSwitchesToHd() {
        until(() -> live.findViewById(R.id.iv_camera_online_offline).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.pb_camera_connecting).getVisibility());
        // quality was set to 1 in the setup, so reaching 0 shows the screen switched it once
        // connected.
        until(() -> device.quality == 0);
        until(() -> live.findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE); // video came
    }

    @Test
    public void movesThePanTilt() {
        until(() -> live.findViewById(R.id.iv_camera_online_offline).getVisibility() == View.VISIBLE);
        // A press then a release on the left control, after which the device must have logged the
        // move byte 3.
        touch(R.id.ptz_control_left, MotionEvent.ACTION_DOWN);
        touch(R.id.ptz_control_left, MotionEvent.ACTION_UP);
        until(() -> device.ptzMoves.contains((byte) 3));
    }

    @Test
    public void playsTheCameraAudio() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Every buffer written to any AudioTrack is collected; writes are synchronized because
        // they come from player threads.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        });
        // At least three frames must have been sent and some bytes played.
        until(() -> device.audioFramesSent >= 3 && played.size() > 0);
    }

    @Test
    public void voiceTurnedOnBeforeThePicturePlaysThroughOnePlayer() {
        View voice = live.findViewById(R.id.camera_voice_control);
        voice.performClick(); // off
        voice.performClick(); // on again before the first picture: the audio starts
        until(() -> live.findViewById(R.id.btTakePic).isEnabled()); // the first picture starts the audio once more
        // Advances the looper and waits a real second, so threads the screen started are running
        // when counted.
        idle(1000);
        assertEquals(2, audioThreads()); // the frames' and one player's
    }

    @Test
    public void leavingByBackStopsTheAudioPlayer() {
        until(() -> live.findViewById(R.id.btTakePic).isEnabled()); // the audio starts with the first picture
        idle(1000);
        live.onBackPressed();
        // A back press, then full teardown; a second later, no thread started during the test may
        // be named goscam-media-a or be inside AACPlayer.play.
        controller.pause().stop().destroy();
        idle(1000);
        assertEquals(0, audioThreads());
    }

    @Test
    public void turningTheVoiceOffGivesBackTheAudioMode() {
        until(() -> live.findViewById(R.id.btTakePic).isEnabled()); // the audio starts with the first picture
        live.findViewById(R.id.camera_voice_control).performClick();
        // Read straight after the click with no idling, so the mode is restored on the click's own
        // path.
        assertEquals(AudioManager.MODE_NORMAL, live.getSystemService(AudioManager.class).getMode());
    }

    @Test
    public void uploadsTalk() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(64); // a 64 ms frame, as a microphone gives it
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        until(() -> live.findViewById(R.id.iv_camera_online_offline).getVisibility() == View.VISIBLE);
        touch(R.id.ptz_record_item, MotionEvent.ACTION_DOWN);
        // 400 ms of real time is about six 64 ms frames from the source, so the recorder has data
        // before release.
        Thread.sleep(400);
        touch(R.id.ptz_record_item, MotionEvent.ACTION_UP);
        byte[] talk = device.awaitTalk(15000);
        assertTrue(talk.length > 0);
        // The bytes the device received must equal speaker_temp.aac in the working dir's temp
        // folder.
        assertArrayEquals(Files.readAllBytes(new File(AppImpl.getWorkingDir("temp"), "speaker_temp.aac").toPath()), talk);
    }

    @Test
    public void aQuickTapOnTalkLetsTheMicrophoneGo() {
        until(() -> live.findViewById(R.id.iv_camera_online_offline).getVisibility() == View.VISIBLE);
        touch(R.id.ptz_record_item, MotionEvent.ACTION_DOWN);
        // A press and release with no pause in between; after a second of idling, the shared
        // recorder must not be recording.
        touch(R.id.ptz_record_item, MotionEvent.ACTION_UP);
        idle(1000);
        assertFalse(AACRecorder.api.isRecording());
    }

    @Test
    public void aPictureIsSavedInThePicturesScreensFolder() {
        until(() -> live.findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE);
        live.findViewById(R.id.ptz_btTakePic).performClick();
        until(() -> live.getString(R.string.camera_play_activity_picture_taken).equals(ShadowToast.getTextOfLatestToast()));
        // The folder holds exactly this one file, because each test uses its own UID.
        File[] pictures = new File(Utils.getPicturesPath(UID)).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpg"));
        live.findViewById(R.id.btOpenCameraPic).performClick(); // the pictures screen lists it
        // The started intent is replayed to build the pictures screen, so that screen gets the
        // extras the live screen sent.
        CameraPicturesViewActivity screen = Robolectric.buildActivity(CameraPicturesViewActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvCameraPictures);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's image URL must be the file URI of the saved picture.
        assertEquals(Uri.fromFile(pictures[0]).toString(), ((CameraPicAdapter) list.getAdapter()).getImage(0).getImageUrl());
        until(() -> list.findViewHolderForAdapterPosition(0) != null); // laid out
        ((CameraPicAdapter.CameraPicViewHolder) list.findViewHolderForAdapterPosition(0)).deleteButton.performClick();
        assertEquals(0, list.getAdapter().getItemCount()); // deleting the only row empties the list
    }

    @Test
    public void twoRecordingsAreListedByTheRecordingsScreenAndPlay() {
        Button record = live.findViewById(R.id.ptz_btTakeVideo);
        for (int i = 0; i < 2; i++) {
            record.performClick();
            until(() -> live.findViewById(R.id.tvRecordStatus).getVisibility() == View.VISIBLE);
            until(() -> live.findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE); // the first records while the camera's answers come
            // Each recording gets a second of looper and real time before it is stopped.
            idle(1000);
            record.performClick();
            until(() -> live.findViewById(R.id.tvRecordStatus).getVisibility() == View.GONE);
        }
        File[] videos = new File(Utils.getVideosPath(UID)).listFiles();
        assertEquals(2, videos.length);
        for (File video : videos) {
            String name = video.getName().replace(".mp4", "");
            // Each mp4 needs a non-empty thumbnail at getVideoThumbPath, keyed by its name without
            // ".mp4".
            until(() -> new File(Utils.getVideoThumbPath(UID, name)).length() > 0);
        }

        live.findViewById(R.id.btOpenCameraVideo).performClick();
        CameraVideoPlayActivity recordings = Robolectric.buildActivity(CameraVideoPlayActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        ListView list = recordings.findViewById(R.id.lvVideos);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        VideoView player = recordings.findViewById(R.id.vvVideo);
        String oldest = videos[0].getName().compareTo(videos[1].getName()) < 0 ? videos[0].getPath() : videos[1].getPath();
        // Clicking position 1 must play the file whose name compares lower of the two.
        assertEquals(oldest, shadowOf(player).getVideoPath());
    }

    @Test
    public void recordingWithNoSpaceLeftStopsWithItsMessage() {
        ShadowStatFs.registerStats(storage, 100000, 100, 100); // 400 KB free
        Button record = live.findViewById(R.id.ptz_btTakeVideo);
        record.performClick();
        until(() -> live.getString(R.string.camera_play_activity_no_more_space).equals(ShadowToast.getTextOfLatestToast()));
        // After the no-space stop, the button shows the record label again and the talk control is
        // enabled.
        assertEquals(live.getString(R.string.camera_play_activity_record_video), record.getText().toString());
        assertTrue(live.findViewById(R.id.ptz_record_item).isEnabled());
    }

    /** this screen's audio threads: the one its frames come in on, and each in a player's blocking play */
    private long audioThreads() {
        // A thread counts only if it is not in the snapshot and, at this moment, is named
        // goscam-media-a or has AACPlayer.play on its stack.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !earlierThreads.contains(thread.getKey())
                && (thread.getKey().getName().equals("goscam-media-a") || Arrays.stream(thread.getValue()).anyMatch(frame ->
                frame.getClassName().equals(AACPlayer.class.getName()) && frame.getMethodName().equals("play")))).count();
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1,1), with down and event time both now and meta state 0.
        live.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static void until(BooleanSupplier done) {
        // Gives up after 30 s, the limit passed to AppHost.idleUntil.
        AppHost.idleUntil(done, 30000);
    }

    private static void idle(long millis) {
        // Advances the paused main looper by millis, then sleeps the same real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis); // the camera's and the view's threads run in real time
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
