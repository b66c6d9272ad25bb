/*
 * Callback interface for P2P camera sessions: one method for session events and one each for
 * incoming video and audio frames, each given the uid string of its session. The int constants are
 * the event codes passed to onP2PMediaEvent.
 */
package android.goscam.media;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

public interface OnMediaEventCallback {
    /**
     * event is one of the P2P_ codes below, given with the control response and any further values
     * the sender attaches.
     */
    void onP2PMediaEvent(String uid, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp,
            Object... objs);

    void onNewVideoFrame(String uid, AVFrame frame);

    void onNewAudioFrame(String uid, AVFrame frame);

    /**
     * Codes run from 1 to 30 without gaps, grouped by connection, video, audio, speaker, quality,
     * PTZ, command timeout and download, ending with two connection-error codes.
     */
    public static final int P2P_CONNECT_OK = 1;
    public static final int P2P_CONNECT_FAIL = 2;
    public static final int P2P_VIDEO_START_TIMEOUT = 3;
    public static final int P2P_VIDEO_START_OK = 4;
    public static final int P2P_VIDEO_START_FAIL = 5;
    public static final int P2P_VIDEO_STOP_OK = 6;
    public static final int P2P_VIDEO_STOP_FAIL = 7;
    public static final int P2P_AUDIO_START_TIMEOUT = 8;
    public static final int P2P_AUDIO_START_OK = 9;
    public static final int P2P_AUDIO_START_FAIL = 10;
    public static final int P2P_AUDIO_STOP_OK = 11;
    public static final int P2P_AUDIO_STOP_FAIL = 12;
    public static final int P2P_SPEAK_START_TIMEOUT = 13;
    public static final int P2P_SPEAKER_START_OK = 14;
    public static final int P2P_SPEAKER_START_FAIL = 15;
    public static final int P2P_SPEAKER_STOP_OK = 16;
    public static final int P2P_SPEAKER_STOP_FAIL = 17;
    public static final int P2P_VIDEO_QUALITY_CHANGED = 18;
    public static final int P2P_VIDEO_QUALITY_UNCHANGED = 19;
    public static final int P2P_VIDEO_PTZ_MOVED = 20;
    public static final int P2P_VIDEO_CONNECTED_ERROR = 21;
    public static final int P2P_AUDIO_CONNECTED_ERROR = 22;
    public static final int P2P_CMD_RECEIVER_TIME_OUT = 23;
    public static final int P2P_DOWNLOAD_START_TIMEOUT = 24;
    public static final int P2P_DOWNLOAD_CONNECTED_ERROR = 25;
    public static final int P2P_DOWNLOAD_PROGRESS_UPDATE = 26;
    public static final int P2P_DOWNLOAD_OVER = 27;
    public static final int P2P_DOWNLOAD_FAIL = 28;
    public static final int P2P_CONNECTED_ERROR = 29;
    public static final int P2P_RECEIVER_CONNECTED_ERROR = 30;
}
