/*
 * Drives TutkCamera through the calls its screens make, against a SimulatedCamera that has joined
 * the network "home", and checks both what reaches the OnMediaEventCallback and what the simulated
 * device records. Each connecting test builds the device and the client through connect(), which
 * blocks until event 32769 arrives. After that, the Events queues carry responses and video frames
 * from the camera's threads to the test thread, and closeCamera disconnects and releases the
 * client after each test. The LAN-scan test reads addresses from the "goscam" log, and the last
 * two tests feed hand-built packets straight into CParser, once unsorted and once sorted.
 */
package android.goscam.media.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.goscam.app.AppImpl;
import android.goscam.media.OnMediaEventCallback;
import android.os.Environment;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ipcam.SimulatedCamera;

/** TutkCamera as the detail and live screens drive it, against a stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TutkCameraTest {

    /**
     * The same credential is handed to the SimulatedCamera and to TutkCamera, so the login in
     * connect() matches.
     */
    private static final String PASSWORD = "<DEFAULT_DEVICE_PASSWORD>";

    /** what the screens' OnMediaEventCallback gets */
    static class Events implements OnMediaEventCallback {
        /**
         * Both queues are unbounded and filled from the camera's callback threads; anything that
         * arrives before the test waits for it is kept until polled.
         */
        final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        final BlockingQueue<AVFrame> video = new LinkedBlockingQueue<>();

        @Override
        public void onP2PMediaEvent(String uid, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... args) {
            // Only the event code and the response are kept; uid and args are dropped.
            events.add(new Object[] {event, resp});
        }

        @Override
        public void onNewVideoFrame(String uid, AVFrame frame) {
            video.add(frame);
        }

        /**
         * Audio frames are ignored; no test here reads them.
         */
        @Override
        public void onNewAudioFrame(String uid, AVFrame frame) {
        }

        /**
         * Polls with one shared 10-second deadline and discards every event with another code
         * until a match arrives. Skipped events are gone, so callers must await events in the
         * order the camera sends them: with 953 queued before 961, await(961) consumes both and a
         * following await(953) fails.
         */
        AVIOCTRLDEFs.SMsgAVIoctrlBaseResp await(int event) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Each poll waits only the time left; once that reaches zero or below, poll returns
            // null at once, which ends the loop and throws below.
            for (Object[] e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if ((Integer) e[0] == event) {
                    return (AVIOCTRLDEFs.SMsgAVIoctrlBaseResp) e[1];
                }
            }
            throw new AssertionError("no event " + event);
        }
    }

    private final Events events = new Events();
    private SimulatedCamera device;
    private TutkCamera camera;

    /**
     * Runs before every test, so AppImpl is initialised with the Robolectric application and
     * storage reads as mounted before any camera is built.
     */
    @Before
    public void startApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        AppImpl.init(app, app.getPackageName());
    }

    /**
     * camera stays null in the tests that never call connect (the LAN scan and parser tests), so
     * they skip teardown.
     */
    @After
    public void closeCamera() {
        if (camera != null) {
            camera.disconnect();
            camera.release();
        }
    }

    /**
     * The device is created and joins "home" before the client is built, so it is present when
     * connect() runs; a missing 32769 within 10 s fails the test with an AssertionError.
     */
    private void connect(String uid) throws InterruptedException {
        device = new SimulatedCamera(uid, "admin", PASSWORD, "V2.1.7 build0331").joinWifi("home");
        camera = new TutkCamera(uid, "admin", PASSWORD, events);
        camera.connect();
        events.await(32769);
    }

    /**
     * Polls at most 100 times, 100 ms apart, so about 10 s in all, then returns the condition's
     * last value instead of throwing, and the caller asserts on it.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** On each new session the app declares itself the camera's Android client (type 1). */
    @Test
    public void declaresItsClientTypeOnConnect() throws Exception {
        connect("CONNECTSTATUSCAM111A");
        // clientType is set on the device's side after the session starts, so it is polled rather
        // than read once.
        assertTrue(waitFor(() -> device.clientType == 1));
    }

    @Test
    public void readsAllParametersAndPlaysTheAlarmRing() throws Exception {
        connect("PARAMETERSCAMERA111A");
        // The two requests go out back to back, and their answers are awaited as 961 then 953,
        // which relies on that arrival order.
        camera.getAllParam();
        camera.isAlarmRingPlaying();
        AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq all = (AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq) events.await(961);
        assertEquals("PARAMETERSCAMERA111A", all.device_id);
        assertEquals("home", all.wifi_ssid);
        assertEquals(0, all.video_quality);
        assertEquals("PARAMETERSCAMERA111A", all.uid);
        // reserved[0] is 0 here, before startPlayAlarmRing, and the 958 answer below carries 1
        // once the ring plays.
        assertEquals(0, ((AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp) events.await(953)).reserved[0]);
        camera.startPlayAlarmRing();
        AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp ring = (AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp) events.await(958);
        assertEquals(0, ring.result);
        assertEquals(1, ring.reserved[0]);
        assertTrue(device.alarmRingPlaying);
    }

    @Test
    public void lanScanLogsEachCameraWithItsOwnAddress() throws Exception {
        String[] uids = {"LANSCANCAMERAA1111AA", "LANSCANCAMERAA2111AA"};
        for (String uid : uids) {
            new SimulatedCamera(uid, "admin", PASSWORD, "V2.1.7 build0331").joinWifi("home");
        }
        // Matches three consecutive log lines for one camera; the back-reference \1 ties IP and
        // Port to the same index as the UID, so an address is paired only with the UID logged at
        // its index. A match yields group 2 as the key and "group3:group4", IP and port, as the
        // value.
        Pattern logged = Pattern.compile("UID\\[(\\d+)]=(\\w+)\nIP\\[\\1]=(\\S+)\nPort \\1 = (\\d+)");
        Map<String, String> addresses = new HashMap<>();
        IOTCAPIs.startLanScan();
        boolean found = waitFor(() -> {
            // The whole log is rebuilt on every poll, one message per line, so the three lines of
            // one camera match even though they are logged separately; a later match for the same
            // UID overwrites the earlier one.
            StringBuilder log = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("goscam")) {
                log.append(item.msg).append('\n');
            }
            for (Matcher m = logged.matcher(log); m.find(); ) {
                addresses.put(m.group(2), m.group(3) + ":" + m.group(4));
            }
            return addresses.keySet().containsAll(Arrays.asList(uids));
        });
        // The scan is stopped before the assertions, so a failing test does not leave it running.
        IOTCAPIs.IOTC_Search_Device_Stop();
        assertTrue("found: " + addresses, found);
        // Different ip:port strings show each camera was logged with its own address.
        assertNotEquals(addresses.get(uids[0]), addresses.get(uids[1]));
    }

    @Test
    public void switchesVideoQuality() throws Exception {
        connect("VIDEOQUALITYCAMR111A");
        camera.startVideo();
        AVFrame first = events.video.poll(10, TimeUnit.SECONDS);
        assertTrue(first.isKeyFrame());
        assertEquals(1280, first.videoWidth);
        // The first frame must begin with the H.264 Annex B start code 0,0,0,1 followed by the
        // byte 0x67.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, Arrays.copyOf(first.frmData, 5));
        AVFrame next = events.video.poll(10, TimeUnit.SECONDS);
        // Consecutive frame numbers show no frame was lost between the first and the next.
        assertEquals(first.frmNo + 1, next.frmNo);
        assertFalse(next.isKeyFrame());

        camera.setQuality(IpCamera.Quality.sd);
        assertEquals(0, ((AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp) events.await(801)).result);
        assertEquals(1, device.quality);
        AVFrame sd;
        // Frames still queued at the old size are skipped until the first 640-wide one. A poll
        // that times out returns null, and the loop condition then throws a NullPointerException.
        do {
            sd = events.video.poll(10, TimeUnit.SECONDS);
        } while (sd.videoWidth != 640);
        assertTrue(sd.isKeyFrame());
        assertEquals(480, sd.videoHeight);
        camera.stopVideo();
        // Stopping is checked on the device's request log, which must come to contain 767.
        assertTrue(waitFor(() -> device.requests.contains(767)));
    }

    /** Video turned off and straight on again: the old stream ends (stop sent) before the new one starts. */
    @Test
    public void restartsVideoRightAfterAStop() throws Exception {
        connect("VIDEORESTARTCAMR111A");
        camera.startVideo();
        assertTrue(events.video.poll(10, TimeUnit.SECONDS).isKeyFrame());
        camera.stopVideo();
        camera.startVideo();
        // The latest 511 must follow the first 767. For the log [511, 767, 511], lastIndexOf gives
        // 2, which is greater than 1. The contains check comes first, because indexOf would give
        // -1 for a missing 767 and the comparison would pass.
        assertTrue(waitFor(() -> device.requests.contains(767) && device.requests.lastIndexOf(511) > device.requests.indexOf(767)));
    }

    /** one H.264 key frame of size bytes as the camera sends it: 1000-byte packets, each behind its 24-byte head */
    private static void sendFrame(CParser parser, int frameNo, int size) {
        CParser.FRAMEINFO_t info = new CParser.FRAMEINFO_t();
        info.codec_id = CParser.MEDIA_CODEC_VIDEO_H264;
        info.flags = 1;
        info.nByteNum = size;
        // Arrays.copyOf pads the header with size zero bytes as the payload, giving 24 + size
        // bytes in all.
        byte[] frame = Arrays.copyOf(info.toByteArraryLittle(), 24 + size);
        // Ceiling division. Size 150000 makes 150024 bytes, so count is 151 and the last packet
        // carries 24 bytes. Size 100 makes 124 bytes in one packet.
        int count = (frame.length + 999) / 1000;
        for (int n = 0; n < count; n++) {
            int len = Math.min(1000, frame.length - n * 1000);
            // The head is six little-endian ints (magic, 0, frame number, packet index, packet
            // count, payload length), followed by the payload slice. The capacity is exactly 24 +
            // len, so the whole array is one packet.
            ByteBuffer packet = ByteBuffer.allocate(24 + len).order(ByteOrder.LITTLE_ENDIAN).putInt(CParser.ANC_MAGIC_FLAG)
                    .putInt(0).putInt(frameNo).putInt(n).putInt(count).putInt(len).put(frame, n * 1000, len);
            CParserUtils.ANC_SP_InputData(parser, packet.array(), packet.capacity());
        }
    }

    /** A 150 KB key frame, past the parser's frame limit, is dropped; the next frame still comes out. */
    private static int frameAfterABigOne(boolean sorted) {
        // Only the sorted flag differs between the two tests; the other arguments are the same.
        CParser parser = CParserUtils.ANC_SP_Init(null, 0, false, sorted);
        sendFrame(parser, 1, 150000);
        sendFrame(parser, 2, 100);
        // One GetNextFrame call is made, so a kept 150000-byte frame would come out first and give
        // 1 instead of 2.
        return CParserUtils.ANC_SP_GetNextFrame(parser).nRequence;
    }

    @Test
    public void unsortedParserDropsAFrameOverItsLimit() {
        assertEquals(2, frameAfterABigOne(false));
    }

    @Test
    public void sortedParserDropsAFrameOverItsLimit() {
        assertEquals(2, frameAfterABigOne(true));
    }
}
