/*
 * Plays live video and audio from a networked camera and lets the user take snapshots, record
 * clips, hold a button to talk back, and, on device type 12, steer the camera by pan and tilt.
 * Camera callbacks arrive on other threads. Video frames go into a queue that a decode thread
 * drains, paces and draws on the VideoSurface. Audio frames go through a dedicated handler thread
 * into a pipe that an AAC player thread reads. Connection events and recorder callbacks are posted
 * to a main-thread handler. onCreate connects, onResume registers for events and starts video,
 * onPause stops media, and onDestroy disconnects. An offline event stops media and marks a
 * reconnect, so the next connected event restarts it.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.goscam.app.AppImpl;
import android.goscam.media.AACPlayer;
import android.goscam.media.AACPlayerCallback;
import android.goscam.media.AACRecorder;
import android.goscam.media.AACRecorderCallback;
import android.goscam.media.AVFrameLinkedList;
import android.goscam.media.Mp4Box;
import android.goscam.media.OnMediaEventCallback;
import android.goscam.media.VideoSurface;
import android.goscam.media.VoutFrame;
import android.goscam.media.ipc.IpCamera;
import android.goscam.media.ipc.TutkCamera;
import android.goscam.utils.AndroidUtils;
import android.goscam.utils.StringUtils;
import android.goscam.view.ViewsUtils;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.uudom.media.OnTakePhotoCallback;
import android.uudom.media.OnVideoRecorderCallback;
import android.uudom.media.VideoRatio;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.obvetec.app.R;
import com.obvetec.app.mainphase.devicedetail.camera.CameraPicturesViewActivity;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The activity is itself the receiver of camera media events, snapshot and recorder callbacks,
 * button clicks, and touches on the five PTZ views.
 */
public class CameraPlayActivity extends ScBaseActivityWithPopupAcb implements OnMediaEventCallback,
        MediaScannerConnectionClient, OnTakePhotoCallback, OnVideoRecorderCallback, OnClickListener, OnTouchListener {

    /**
     * Created in onCreate only when a camera id came with the intent, and set back to null in
     * onDestroy, so every camera call checks it first.
     */
    private TutkCamera camera;
    private String cameraId;
    private String cameraUsername;
    private String cameraPassword;

    private VideoSurface videoSurface;
    Button recordButton;
    ImageView voiceControlIcon;
    private boolean voiceOn;

    LinearLayout progressLayout;
    /**
     * True until the second video frame arrives; it turns false on the main thread when the
     * progress layout is hidden.
     */
    private boolean progressShown = true;

    LinearLayout normalControlLayout;
    RelativeLayout ptzControlLayout;
    RelativeLayout ptzDirectionLayout;
    ImageView ptzLeftButton;
    ImageView ptzTopButton;
    ImageView ptzRightButton;
    ImageView ptzBottomButton;
    ImageView ptzCenterButton;
    Button takeVideoButton;
    Button takePicButton;
    Button ptzTakeVideoButton;
    Button ptzRecordButton;
    Button ptzTakePicButton;
    ImageView onlineStatusIcon;
    ProgressBar connectingProgress;
    /**
     * Changed only by handleCameraMessage from connection events, and shown through
     * updateConnectionStatus.
     */
    ConnectionState connectionState = ConnectionState.CONNECTING;

    /**
     * Number of 50 ms periods since the current press at which a PTZ command was last sent; reset
     * to 0 on release or cancel, so every gesture counts from zero.
     */
    private long lastPtzTick = 0;
    /**
     * Press point on the center knob, from which handlePtzCenterTouch measures its deltas; set to
     * -1 once the gesture ends.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Half the free space around the knob inside the direction pad, recomputed on every PTZ touch;
     * the knob is never translated further than this.
     */
    private float maxTransX;
    private float maxTransY;
    private final int ptzTickInterval = 50;
    /**
     * Direction locked for the gesture in progress; NONE between gestures.
     */
    private PtzDirection ptzDirection = PtzDirection.NONE;
    private boolean ptzLimitReached;
    private int deviceType;
    /**
     * Set by the offline event so that the next connected event reloads parameters and restarts
     * video.
     */
    private boolean reconnectPending = false;
    /**
     * Volume read in openSpeakerphone; restored to the player after a voice capture and to the
     * call stream in closeSpeakerphone.
     */
    private int speakerVolume;
    TextView recordStatusText;
    /**
     * Carries camera events and recorder callbacks, which arrive on other threads, to
     * handleCameraMessage on the main thread; null when no camera id was given.
     */
    private MainThreadHandler<CameraPlayActivity> mainHandler;

    private SoundPool soundPool;
    private int soundId;

    private Mp4Box mp4Box;
    /**
     * Filled by onNewVideoFrame on the camera callback thread and emptied by VideoDecodeRunnable
     * on the decode thread.
     */
    protected AVFrameLinkedList videoFrameQueue;
    private boolean firstFrameReceived = false;
    private int unusedIndex = -1;
    /**
     * When true, every AAC frame written to the pipe is also passed to writeAudioFrame.
     */
    private boolean recordingAudioToFile = false;
    private boolean unusedFlag = false;
    private Thread videoThread;
    /**
     * While true, onNewVideoFrame drops frames until a key frame arrives, so decoding starts again
     * on a complete picture.
     */
    protected boolean waitingForIFrame = true;
    /**
     * Volatile because the decode thread reads it as its loop condition while the main thread
     * writes it.
     */
    protected volatile boolean videoRunning = false;
    private boolean unusedStateFlag = false;
    private boolean unusedModeFlag = false;

    private HandlerThread audioHandlerThread;
    private MediaHandler audioHandler;
    /**
     * Volatile because onNewAudioFrame reads it on the camera callback thread; true from
     * startAudio until WHAT_A_STOP has been handled.
     */
    protected volatile boolean audioReceiving = false;
    /**
     * Runs on audioPlayerThread. It builds a fresh pipe pair, with audioPipe as the end the audio
     * handler thread writes into, then plays the connected input end.
     */
    private Runnable audioPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            audioPipe = new PipedOutputStream();
            PipedInputStream input = new PipedInputStream();
            try {
                // A failed connect is only printed; the player still starts, on an input that has
                // no writer attached.
                input.connect(audioPipe);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callbacks do nothing but keep audioPlayerRunning in step with the player, so the
            // next incoming frame can start a new player after this one ends or fails.
            aacPlayer = new AACPlayer(92, 384, new AACPlayerCallback() {

                @Override
                public void playerStopped(int arg0) {
                    audioPlayerRunning = false;
                }

                @Override
                public void playerStarted() {
                    audioPlayerRunning = true;
                }

                @Override
                public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufferSizeInBytes) {
                }

                @Override
                public void playerInterrupted() {
                    audioPlayerRunning = false;
                }

                @Override
                public void playerException(Throwable t) {
                    audioPlayerRunning = false;
                }

                @Override
                public void playerMetadata(String key, String value) {
                }

                @Override
                public void playerAudioTrackCreated(AudioTrack arg0) {
                }

            });
            try {
                // play blocks this thread while it decodes from the pipe; once it returns the flag
                // goes false, and the next AAC frame in handleAudioMessage starts a new player
                // thread.
                aacPlayer.play(input);
                audioPlayerRunning = false;
            } catch (Exception e) {
                e.printStackTrace();
                audioPlayerRunning = false;
            }
        }
    };
    /**
     * Volatile because the player thread writes it while the audio handler thread reads it.
     */
    private volatile boolean audioPlayerRunning = false;
    private Thread audioPlayerThread;
    private PipedOutputStream audioPipe;

    private int unusedValue = -1;
    private int unusedSecondValue = -1;

    private AACPlayer aacPlayer;
    /**
     * Set from the all-parameters response: 0 selects a 1280x720 ratio and any other value selects
     * 720x576.
     */
    private int videoQuality = 1;

    private boolean remoteMusicPlaying = false;

    /**
     * Builds the video view and the controls, reads the camera id, user name, password and device
     * type from the intent, then connects. With an empty camera id the method returns before the
     * handler, camera and sound pool are created, so the controls stay disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_camera_play);

        videoSurface = new VideoSurface(this);
        videoSurface.setOnTakePhotoCallback(this);
        videoSurface.setOnVideoRecorderCallback(this);
        videoSurface.setRatio(VideoRatio.VR_1280x720);
        RelativeLayout videoContainer = (RelativeLayout) this.findViewById(R.id.video_container);

        // The surface takes the full real screen width at a 16:9 height: a width of 1080 gives
        // 1080 * 720 / 1280 = 607 after integer division.
        RelativeLayout.LayoutParams videoLp = new RelativeLayout.LayoutParams(0, 0);
        Point point = ViewsUtils.getRealSize(this);
        videoLp.width = point.x;
        videoLp.height = point.x * 720 / 1280;
        videoLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(videoSurface, videoLp);

        if (getIntent() != null) {
            cameraId = getIntent().getStringExtra("key_camera_id");
            cameraUsername = getIntent().getStringExtra("key_camera_username");
            cameraPassword = getIntent().getStringExtra("key_camera_password");
            deviceType = getIntent().getIntExtra("key_device_type", 0);
        }
        // the camera's folder, where the last scene is saved as the detail screen's picture
        new File(Utils.getLastSenceFilePath(cameraId)).getParentFile().mkdirs();
        videoSurface.setLastSenceFilePath(Utils.getLastSenceFilePath(cameraId));

        recordButton = (Button) this.findViewById(R.id.record_item);
        // Hold to talk: pressing starts the AAC voice capture, and releasing stops the recorder
        // and then asks the camera to start its speaker. Returning true consumes every event, so
        // the button never gets a click of its own.
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordButton.setBackground(getResources().getDrawable(R.drawable.selected_bg));
                        recordButton.setText(R.string.camera_play_activity_release_to_send);
                        recordButton.setTextColor(getResources().getColor(R.color.white));
                        startVoiceRecording();
                        break;

                    case MotionEvent.ACTION_UP:
                        recordButton.setBackground(getResources().getDrawable(R.drawable.device_detail_icon_bg));
                        recordButton.setText(R.string.camera_play_activity_hold_to_talk);
                        recordButton.setTextColor(getResources().getColor(R.color.actionbar_background_color));
                        AACRecorder.api.stop();
                        startSpeaking();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        takeVideoButton = (Button) this.findViewById(R.id.btTakeVideo);
        takeVideoButton.setOnClickListener(this);

        takePicButton = (Button) this.findViewById(R.id.btTakePic);
        takePicButton.setOnClickListener(this);

        recordStatusText = (TextView) this.findViewById(R.id.tvRecordStatus);

        // Recording and snapshot buttons stay disabled until refreshVoiceState runs after the
        // first key frame.
        setControlsEnabled(false);

        findViewById(R.id.btOpenCameraVideo).setOnClickListener(this);
        findViewById(R.id.btOpenCameraPic).setOnClickListener(this);

        voiceControlIcon = (ImageView) this.findViewById(R.id.camera_voice_control);
        voiceControlIcon.setOnClickListener(this);
        // The voice preference is stored per camera, under the camera id followed by _is_voice_on,
        // and defaults to on.
        voiceOn = PreferencesHelper.getBooleanPref(this, cameraId + "_is_voice_on", true);
        updateVoiceIcon(voiceOn);

        progressLayout = (LinearLayout) this.findViewById(R.id.progressLayout);

        onlineStatusIcon = (ImageView) this.findViewById(R.id.iv_camera_online_offline);
        connectingProgress = (ProgressBar) this.findViewById(R.id.pb_camera_connecting);

        // Called before the camera exists, so the screen opens in the CONNECTING look: spinner
        // shown and status icon hidden.
        updateConnectionStatus();
        initViews();

        if (TextUtils.isEmpty(cameraId)) {
            return;
        }

        mainHandler = new MainThreadHandler<CameraPlayActivity>(this);

        camera = new TutkCamera(cameraId, cameraUsername, cameraPassword, null);
        camera.connect();

        soundPool = new SoundPool(1, Integer.MIN_VALUE, 0);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Finds the PTZ pad and the second set of buttons. The PTZ hold-to-talk button copies
     * recordButton's press and release handling. Exactly one of the two control layouts is shown,
     * according to the device type.
     */
    private void initViews() {
        normalControlLayout = (LinearLayout) findViewById(R.id.normal_camera_control);
        ptzControlLayout = (RelativeLayout) findViewById(R.id.ptz_camera_control);
        ptzDirectionLayout = (RelativeLayout) findViewById(R.id.ptz_control_direction_control);
        ptzLeftButton = (ImageView) findViewById(R.id.ptz_control_left);
        ptzLeftButton.setOnTouchListener(this);
        ptzTopButton = (ImageView) findViewById(R.id.ptz_control_top);
        ptzTopButton.setOnTouchListener(this);
        ptzRightButton = (ImageView) findViewById(R.id.ptz_control_right);
        ptzRightButton.setOnTouchListener(this);
        ptzBottomButton = (ImageView) findViewById(R.id.ptz_control_bottom);
        ptzBottomButton.setOnTouchListener(this);
        ptzCenterButton = (ImageView) findViewById(R.id.ptz_control_center);
        ptzCenterButton.setOnTouchListener(this);
        ptzTakeVideoButton = (Button) this.findViewById(R.id.ptz_btTakeVideo);
        ptzTakeVideoButton.setOnClickListener(this);
        ptzTakePicButton = (Button) this.findViewById(R.id.ptz_btTakePic);
        ptzTakePicButton.setOnClickListener(this);
        ptzRecordButton = (Button) this.findViewById(R.id.ptz_record_item);
        // Same hold-to-talk sequence as recordButton: capture on press, then stop the recorder and
        // start the camera speaker on release.
        ptzRecordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ptzRecordButton.setBackground(getResources().getDrawable(R.drawable.selected_bg));
                        ptzRecordButton.setText(R.string.camera_play_activity_release_to_send);
                        ptzRecordButton.setTextColor(getResources().getColor(R.color.white));
                        startVoiceRecording();
                        break;

                    case MotionEvent.ACTION_UP:
                        ptzRecordButton.setBackground(getResources().getDrawable(R.drawable.device_detail_icon_bg));
                        ptzRecordButton.setText(R.string.camera_play_activity_hold_to_talk);
                        ptzRecordButton.setTextColor(getResources()
                                .getColor(R.color.actionbar_background_color));
                        AACRecorder.api.stop();
                        startSpeaking();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // device type 12 has a PTZ camera
        if (deviceType == 12) {
            ptzControlLayout.setVisibility(View.VISIBLE);
            normalControlLayout.setVisibility(View.GONE);
        } else {
            ptzControlLayout.setVisibility(View.GONE);
            normalControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every PTZ touch first recomputes the knob's travel from measured sizes. A 301 px pad and a
     * 100 px knob give (301 - 100) / 2 = 100, since the division is done in integers. The center
     * knob takes drags and the four arrows take presses; returning true keeps the rest of each
     * gesture coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        maxTransX = (ptzDirectionLayout.getMeasuredWidth() - ptzCenterButton.getMeasuredWidth()) / 2;
        maxTransY = (ptzDirectionLayout.getMeasuredHeight() - ptzCenterButton.getMeasuredHeight()) / 2;

        AppLog.logDebug("rowan", "mMaxTransX=" + maxTransX + ", mMaxTransY=" + maxTransY);
        switch (v.getId()) {
            case R.id.ptz_control_center:
                return handlePtzCenterTouch(event);

            case R.id.ptz_control_left:
            case R.id.ptz_control_top:
            case R.id.ptz_control_right:
            case R.id.ptz_control_bottom:
                handlePtzDirectionTouch(v.getId(), event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Drags the center knob along one locked axis, clamps it at the pad's edge, and sends PTZ
     * commands only while the knob sits at that edge. It sends at most one command per new 50 ms
     * tick of the press.
     */
    private boolean handlePtzCenterTouch(MotionEvent event) {
        AppLog.logDebug("rowan", "handlePtzControlCenterTouch motionEvent=" + event.getAction());
        float deltaX;
        float deltaY;
        double alpha;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getX() - touchDownX;
                deltaY = event.getY() - touchDownY;
                // When deltaX is 0 the slope is infinite, which falls into the vertical branch
                // below; the value is only used after the 1 px threshold check.
                alpha = deltaY / deltaX;
                if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1) {
                    AppLog.logDebug("rowan", "downX=" + touchDownX + ", downY=" + touchDownY +
                            ", deltaX=" + deltaX + ", deltaY=" + deltaY + ", tanDelta=" + alpha + ", mDirection=" + ptzDirection);

                    // The axis is chosen once per gesture from the slope, and a slope between -1
                    // and 1 means horizontal. A delta of (30, -10) gives -0.33, so RIGHT; (5, -20)
                    // gives -4 with negative deltaY, so UP.
                    if (ptzDirection == PtzDirection.NONE) {
                        if (alpha >= -1 && alpha <= 1) {
                            if (deltaX > 0) {
                                ptzDirection = PtzDirection.RIGHT;
                            } else {
                                ptzDirection = PtzDirection.LEFT;
                            }
                        } else {
                            if (deltaY > 0) {
                                ptzDirection = PtzDirection.DOWN;
                            } else {
                                ptzDirection = PtzDirection.UP;
                            }
                        }
                    }

                    // Reset on every move; it becomes true only when the knob is clamped at the
                    // edge.
                    ptzLimitReached = false;
                    switch (ptzDirection) {
                        case LEFT:
                            // Dragging back past the press point parks the knob at the center
                            // instead of letting it cross to the other side.
                            if (deltaX > 0) {
                                ptzCenterButton.setTranslationX(0);
                            } else if (deltaX <= -maxTransX) {
                                ptzCenterButton.setTranslationX(-maxTransX);
                                ptzLimitReached = true;
                            } else {
                                ptzCenterButton.setTranslationX(deltaX);
                            }
                            break;
                        case UP:
                            if (deltaY > 0) {
                                ptzCenterButton.setTranslationY(0);
                            } else if (deltaY <= -maxTransY) {
                                ptzCenterButton.setTranslationY(-maxTransY);
                                ptzLimitReached = true;
                            } else {
                                ptzCenterButton.setTranslationY(deltaY);
                            }
                            break;
                        case RIGHT:
                            if (deltaX < 0) {
                                ptzCenterButton.setTranslationX(0);
                            } else if (deltaX >= maxTransX) {
                                ptzCenterButton.setTranslationX(maxTransX);
                                ptzLimitReached = true;
                            } else {
                                ptzCenterButton.setTranslationX(deltaX);
                            }
                            break;
                        case DOWN:
                            if (deltaY < 0) {
                                ptzCenterButton.setTranslationY(0);
                            } else if (deltaY >= maxTransY) {
                                ptzCenterButton.setTranslationY(maxTransY);
                                ptzLimitReached = true;
                            } else {
                                ptzCenterButton.setTranslationY(deltaY);
                            }
                            break;
                        default:
                            break;
                    }

                    // The tick is the count of whole 50 ms periods since the press. A move at 120
                    // ms gives 2, which is more than 0, so a command is sent; at 140 ms it is
                    // still 2 and nothing is sent; at 155 ms it is 3 and another is sent.
                    if (ptzLimitReached) {
                        long time = (event.getEventTime() - event.getDownTime()) / ptzTickInterval;
                        if (time > lastPtzTick) {
                            lastPtzTick = time;
                            sendPtzCommand(ptzDirection);
                        }
                    }
                } else {
                    AppLog.logDebug("CameraPlayActivity", "deltaX and deltaY is too little");
                }
                break;
            // Cancel and release reset the same state, so an interrupted drag leaves the knob
            // centered and the next gesture unlocked.
            case MotionEvent.ACTION_CANCEL:
                ptzCenterButton.setTranslationX(0);
                ptzCenterButton.setTranslationY(0);
                touchDownX = -1;
                touchDownY = -1;
                ptzDirection = PtzDirection.NONE;
                lastPtzTick = 0;
                ptzLimitReached = false;
                break;
            case MotionEvent.ACTION_UP:
                ptzCenterButton.setTranslationX(0);
                ptzCenterButton.setTranslationY(0);
                touchDownX = -1;
                touchDownY = -1;
                ptzDirection = PtzDirection.NONE;
                lastPtzTick = 0;
                ptzLimitReached = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A press on an arrow snaps the knob to that edge and sends one command at once. Further
     * commands follow only on MOVE events that reach a new 50 ms tick. Release or cancel recenters
     * the knob. The result is always true and onTouch does not use it.
     */
    private boolean handlePtzDirectionTouch(int viewId, MotionEvent event) {
        long time;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ptzCenterButton is assigned in initViews before any touch listener exists, so
                // this check only guards the press step.
                if (ptzCenterButton != null) {
                    switch (viewId) {
                        case R.id.ptz_control_left:
                            ptzCenterButton.setTranslationX(-maxTransX);
                            ptzDirection = PtzDirection.LEFT;
                            break;
                        case R.id.ptz_control_top:
                            ptzCenterButton.setTranslationY(-maxTransY);
                            ptzDirection = PtzDirection.UP;
                            break;
                        case R.id.ptz_control_right:
                            ptzCenterButton.setTranslationX(maxTransX);
                            ptzDirection = PtzDirection.RIGHT;
                            break;
                        case R.id.ptz_control_bottom:
                            ptzCenterButton.setTranslationY(maxTransY);
                            ptzDirection = PtzDirection.DOWN;
                            break;
                    }
                    sendPtzCommand(ptzDirection);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                time = (event.getEventTime() - event.getDownTime()) / ptzTickInterval;
                if (time > lastPtzTick) {
                    lastPtzTick = time;
                    sendPtzCommand(ptzDirection);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ptzCenterButton.setTranslationX(0);
                ptzCenterButton.setTranslationY(0);
                lastPtzTick = 0;
                ptzDirection = PtzDirection.NONE;
                break;
            case MotionEvent.ACTION_UP:
                ptzCenterButton.setTranslationX(0);
                ptzCenterButton.setTranslationY(0);
                lastPtzTick = 0;
                ptzDirection = PtzDirection.NONE;
                break;
        }
        return true;
    }

    /**
     * Maps the screen direction to the camera's PTZ value. NONE falls into the default case and
     * maps to up. Nothing is sent while there is no camera.
     */
    private void sendPtzCommand(PtzDirection direction) {
        IpCamera.Ptz ptzDirection = null;
        switch (direction) {
            case LEFT:
                ptzDirection = IpCamera.Ptz.left;
                break;
            case UP:
                ptzDirection = IpCamera.Ptz.up;
                break;
            case RIGHT:
                ptzDirection = IpCamera.Ptz.right;
                break;
            case DOWN:
                ptzDirection = IpCamera.Ptz.down;
                break;
            default:
                ptzDirection = IpCamera.Ptz.up;
                break;
        }
        if (camera != null) {
            camera.sendPtzCtrl(ptzDirection);
        }
    }

    /**
     * Installs a custom action bar with the camera title. Its left button goes through
     * onBackPressed, so the recording check applies there too.
     */
    private void setupActionBar() {
        ActionBar actionbar = getActionBar();

        View customActionBarView = getLayoutInflater().inflate(
                R.layout.actionbar_with_one_button, null);
        actionbar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        TextView mActionBarTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        mActionBarTitle.setText(R.string.camera);


        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);

        View actionBarLeft = customActionBarView.findViewById(R.id.actionbar_left);
        actionBarLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPlayActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Leaving is refused while a clip is recording; checkRecordingInProgress shows the dialog that
     * explains this.
     */
    @Override
    public void onBackPressed() {
        if (checkRecordingInProgress()) {
            return;
        }
        super.onBackPressed();
    }

    private void updateVoiceIcon(boolean voiceOn) {
        if (voiceOn) {
            voiceControlIcon.setImageResource(R.drawable.camera_voice_on);
        } else {
            voiceControlIcon.setImageResource(R.drawable.camera_voice_off);
        }
    }

    /**
     * Keeps the normal and PTZ record buttons in the same state whatever layout is shown. At the
     * start of a recording the duration text is formatDuration(0), the empty string, until the
     * first tick replaces it.
     */
    private void updateRecordButtons(boolean recording) {
        if (takeVideoButton == null) {
            return;
        }

        if (recording) {
            takeVideoButton.setText(R.string.camera_play_activity_stop_record_video);
            takeVideoButton.setPressed(true);

            ptzTakeVideoButton.setText(R.string.camera_play_activity_stop_record_video);
            ptzTakeVideoButton.setPressed(true);

            if (recordStatusText != null) {
                recordStatusText.setText(getResources().getString(
                        R.string.camera_play_activity_video_recording, formatDuration(0)));
                recordStatusText.setVisibility(View.VISIBLE);
            }
        } else {
            takeVideoButton.setText(R.string.camera_play_activity_record_video);
            takeVideoButton.setPressed(false);

            ptzTakeVideoButton.setText(R.string.camera_play_activity_record_video);
            ptzTakeVideoButton.setPressed(false);

            if (recordStatusText != null) {
                recordStatusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner while connecting and the online or offline icon otherwise; before the
     * views are found it only logs.
     */
    private void updateConnectionStatus() {
        if (connectingProgress != null && onlineStatusIcon != null) {
            switch (connectionState) {
                case CONNECTING:
                    onlineStatusIcon.setVisibility(View.INVISIBLE);
                    connectingProgress.setVisibility(View.VISIBLE);
                    break;
                case OFFLINE:
                    onlineStatusIcon.setImageResource(R.drawable.camera_status_offline);
                    onlineStatusIcon.setVisibility(View.VISIBLE);
                    connectingProgress.setVisibility(View.INVISIBLE);
                    break;
                case ONLINE:
                    onlineStatusIcon.setImageResource(R.drawable.camera_status_online);
                    onlineStatusIcon.setVisibility(View.VISIBLE);
                    connectingProgress.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            AppLog.logDebug("CameraPlayActivity", "updateConnectingStatus with " +
                    "mConnecting or mOnlineOffline is null");
        }
    }

    /**
     * Turns seconds into display text, and 0 or less gives an empty string. 3725 gives hour 1,
     * minute (3725 - 3600) / 60 = 1 and second 5, so "1:01:05"; 125 gives "02:05".
     */
    private String formatDuration(long l) {
        String result;

        if (l <= 0) {
            result = "";
        } else {
            long hour = l / 3600, minute = (l - 3600 * hour) / 60, second = (l - 3600 * hour - 60
                    * minute);
            if (hour > 0) {
                result = String.format("%d:%02d:%02d", hour, minute, second);
            } else {
                result = String.format("%02d:%02d", minute, second);
            }
        }
        return result;
    }

    /**
     * Registers for events before requesting HD quality, all parameters and the alarm ring state,
     * so the answers reach handleCameraMessage. Video is started even without a camera, which
     * keeps the decode thread and queue in a known state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (camera != null) {
            camera.addEventCallback(this);
            camera.setQuality(IpCamera.Quality.hd);
            camera.getAllParam();
            camera.isAlarmRingPlaying();
        }

        startVideo();
        videoSurface.onResume();
    }

    /**
     * Stops the media that onResume started and unregisters from the camera.
     * handleSpeakerStop(true) ends talk-back without a sound. A recording still running is toggled
     * off, since no more frames will reach the surface.
     */
    @Override
    protected void onPause() {
        super.onPause();

        videoSurface.onPause();

        if (camera != null) {
            camera.setBytesCalculator(null);
            camera.removeEventCallback(this);
        }

        stopVideo();
        stopAudio();
        handleSpeakerStop(true);

        if (videoSurface != null && videoSurface.isRecordingEnabled()) {
            videoSurface.clickToggleRecording(null, null);
        }
    }

    /**
     * Removes the callback, then disconnects and releases the camera; clearing the field makes
     * every later camera call a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (camera != null) {
            camera.removeEventCallback(this);
        }

        if (camera != null) {
            camera.disconnect();
            camera.release();
        }

        camera = null;
    }

    /**
     * Dispatches the buttons of both control layouts; the normal and PTZ variants of each action
     * share one case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btTakeVideo:
            case R.id.ptz_btTakeVideo:
                if (videoSurface == null) {
                    return;
                }

                String videoName = null;
                String videoPath = null;

                // With no recording running, a new name and path are made and the toggle starts
                // recording into that path. During a recording the path stays null and the same
                // toggle stops it.
                boolean recording = videoSurface.isRecordingEnabled();
                if (!recording) {
                    videoName = Utils.createVideoName(cameraId);
                    videoPath = Utils.getVideoFilePath(cameraId, videoName);
                }

                videoSurface.clickToggleRecording(null, videoPath);
                // A thumbnail is captured only when a recording starts; its path is used for the
                // video list.
                if (videoPath != null) {
                    videoSurface.takePhoto(Utils.getVideoThumbPath(cameraId, videoName));
                }

                // The hold-to-talk button is disabled while a recording starts and enabled again
                // when it stops.
                if (recordButton != null) {
                    recordButton.setEnabled(videoPath == null);
                }
                break;
            case R.id.btTakePic:
            case R.id.ptz_btTakePic:
                if (videoSurface != null) {
                    // a new picture in the folder the pictures screen lists
                    String picturePath = Utils.getPicturesPath(cameraId)
                            + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    // The file name is a timestamp to the second, so two snapshots in the same
                    // second get the same path.
                    videoSurface.takePhoto(picturePath);
					AppLog.logInfo("CameraPlayActivity", "take snapshot:" + picturePath);
                }
                break;
            case R.id.btOpenCameraVideo:
                // Neither gallery opens while recording; the dialog is shown instead.
                if (checkRecordingInProgress()) {
                    return;
                }
                Intent cameraVideoIntent = new Intent(this, CameraVideoPlayActivity.class);
                cameraVideoIntent.putExtra("camera_id", cameraId);
                cameraVideoIntent.putExtra("video_path", Utils.getVideosPath(cameraId));
                cameraVideoIntent.putExtra("video_thumb_path", Utils.getVideoThumbsPath(cameraId));
                startActivity(cameraVideoIntent);
                break;
            case R.id.btOpenCameraPic:
                if (checkRecordingInProgress()) {
                    return;
                }
                Intent cameraPicIntent = new Intent(this, CameraPicturesViewActivity.class);
                cameraPicIntent.putExtra("path", Utils.getPicturesPath(cameraId));
                cameraPicIntent.putExtra("cameraUuid", cameraId);
                startActivity(cameraPicIntent);
                break;
            case R.id.camera_voice_control:
                // The new setting is saved before it is applied, so refreshVoiceState reads the
                // same value after the next key frame.
                voiceOn = !voiceOn;
                PreferencesHelper.putBooleanPref(this, cameraId + "_is_voice_on", voiceOn);
                applyVoiceSetting(voiceOn);
                updateVoiceIcon(voiceOn);
                break;
        }
    }

    /**
     * Returns true, after showing a dismiss-only dialog, when the surface is recording; callers
     * then abandon their action. Returns false otherwise.
     */
    private boolean checkRecordingInProgress() {
		AppLog.logInfo("CameraPlayActivity", "notifyVideoRecording recording:" + (videoSurface != null && videoSurface.isRecordingEnabled()));
        if (videoSurface != null && videoSurface.isRecordingEnabled()) {
            final Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_camera_video_recording);
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.getWindow().findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void applyVoiceSetting(boolean voiceOn) {
        setAudioEnabled(voiceOn);
    }

    /**
     * Called on the camera's thread. A frame is passed to the audio handler thread only while
     * audio is started and the handler exists; otherwise it is dropped and logged.
     */
    @Override
    public void onNewAudioFrame(String uid, AVFrame audioFrame) {
        AppLog.logInfo("CameraPlayActivity", "onNewAudioFrame uid=" + uid + ", audioFrame=" + audioFrame);
        if (audioReceiving && audioFrame != null && audioHandler != null) {
            Message msg = Message.obtain(audioHandler, MediaHandler.WHAT_AUDIO_IN, audioFrame);
            msg.sendToTarget();
        } else {
            AppLog.logInfo("CameraPlayActivity",
                    "mAudioRecving=" + audioReceiving
                            + "audioFrame=" + (audioFrame == null ? "NULL" : "")
                            + "mAudioHandler=" + (audioHandler == null ? "NULL" : ""));
        }
    }

    /**
     * Called on the camera's thread for every video frame. The progress layout is hidden from the
     * second frame on. Frames are dropped until a key frame, and that key frame sets up the queue
     * and schedules refreshVoiceState. A frame marked lost is discarded and makes decoding wait
     * for the next key frame.
     */
    @Override
    public void onNewVideoFrame(String uid, AVFrame avFrame) {
        AppLog.logInfo("CameraPlayActivity", "onNewVideoFrame");
        if (!firstFrameReceived) {
            firstFrameReceived = true;
        } else {
            // Messages may be queued again until the main thread has cleared progressShown; the
            // handler checks visibility, so the extras do nothing.
            if (progressShown) {
                mainHandler.sendEmptyMessage(MainThreadHandler.WHAT_HIDE_PROGRESS);
            }
        }

        if (waitingForIFrame) {
            if (!avFrame.isKeyFrame()) {
                AppLog.logWarn("CameraPlayActivity", "wait for first H264 I-Frame");
                return;
            }

            waitingForIFrame = false;

            if (videoFrameQueue == null) {
                // The queue may already exist from startVideo; clearing it makes sure that no
                // frame queued before this key frame is decoded.
                videoFrameQueue = new AVFrameLinkedList<AVFrame>(45);
            } else {
                videoFrameQueue.clear();
            }
            AppLog.logInfo("CameraPlayActivity", "video first iframe ready");

            // Posted because voice state and button enabling touch views, which must happen on the
            // main thread.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshVoiceState();
                }
            });

        }

        // after a lost frame, wait for the next key frame
        if (avFrame.lost) {
            waitingForIFrame = true;
            AppLog.logInfo("CameraPlayActivity", "one video frame lost !!!");
            return;
        }
        videoFrameQueue.add(avFrame);
    }

    /**
     * Runs once per key frame that follows a wait. It rereads the saved voice preference, starts
     * or stops audio to match it, and enables the recording and snapshot buttons.
     */
    private void refreshVoiceState() {
        voiceOn = PreferencesHelper.getBooleanPref(this, cameraId + "_is_voice_on", true);
        AppLog.logDebug("CameraPlayActivity", "updateVoiceState mIsVoiceOn=" + voiceOn);
        setAudioEnabled(voiceOn);
        updateVoiceIcon(voiceOn);
        setControlsEnabled(true);
    }

    /**
     * Covers the normal layout's three buttons only; the PTZ layout's buttons are left as they
     * are.
     */
    private void setControlsEnabled(boolean enabled) {
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
        if (takeVideoButton != null) {
            takeVideoButton.setEnabled(enabled);
        }
        if (takePicButton != null) {
            takePicButton.setEnabled(enabled);
        }
    }

    /**
     * Called on the camera's thread. It copies the event code into a Message for the main thread;
     * for events 18, 19 and 20, the first extra argument must be an Integer and goes into arg2.
     * The response object rides in obj.
     */
    @Override
    public void onP2PMediaEvent(String uid, int event,
                                AVIOCTRLDEFs.SMsgAVIoctrlBaseResp obj, Object... args) {
        Message msg = Message.obtain();
        msg.what = event;

        switch (event) {
            case 18: // video quality changed
            case 19: // video quality unchanged
            case 20: // PTZ moved
                msg.arg2 = (Integer) args[0];
                break;
        }

        msg.obj = obj;
        AppLog.logWarn("CameraPlayActivity", "uid: " + uid + "event: " + event);
        // Camera event codes share the what value space with the MainThreadHandler constants,
        // 65532 to 65535.
        mainHandler.sendMessage(msg);
    }

    /**
     * A failed capture whose path contains video-thumb belongs to a recording thumbnail and shows
     * no toast; any other failure shows one on the main thread.
     */
    @Override
    public void onTakePhotoFailed(final String path, final int reason) {
        AppLog.logInfo("CameraPlayActivity", "onTakePhotoFailed path=" + path + ", reason=" + reason);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (path != null && path.contains("video-thumb")) {
                    // take video thumb
                    return;
                }
                Toast.makeText(CameraPlayActivity.this, R.string.camera_play_activity_picture_taken_fail, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Same rule as onTakePhotoFailed: only captures outside video-thumb paths are announced.
     */
    @Override
    public void onTakePhotoDone(final String path) {
        AppLog.logInfo("CameraPlayActivity", "onTakePhotoDone=" + path);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (path != null && path.contains("video-thumb")) {
                    // take video thumb
                    return;
                }
                Toast.makeText(CameraPlayActivity.this, R.string.camera_play_activity_picture_taken, Toast.LENGTH_LONG)
                        .show();

            }
        });
    }

    /**
     * Runs on the caller's thread and broadcasts the saved last-scene image with the camera id,
     * the same action VideoDecodeRunnable uses for its thumbnail.
     */
    @Override
    public void onTakePhotoLastSence(final String path) {
        AppLog.logInfo("CameraPlayActivity", "onTakePhotoLastSence path=" + path);

        Intent intent = new Intent("action_thumb_saved");
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_p2p_uid", cameraId);
        sendBroadcast(intent);
    }

    /**
     * Neither media scanner callback does anything here.
     */
    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    /**
     * Both recorder callbacks only post to the main thread, where updateRecordButtons changes the
     * views.
     */
    @Override
    public void onVideoRecorderStart() {
        mainHandler.sendEmptyMessage(MainThreadHandler.WHAT_VIDEO_RECORDING_START);
    }

    @Override
    public void onVideoRecorderStop(String file) {
        mainHandler.sendEmptyMessage(MainThreadHandler.WHAT_VIDEO_RECORDING_STOP);
    }

    /**
     * Restores the idle buttons on the main thread; only the two out-of-space reasons are
     * announced to the user.
     */
    @Override
    public void onVideoRecorderIntterupted(final int reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRecordButtons(false);
                if (recordButton != null) {
                    recordButton.setEnabled(true);
                }
                switch (reason) {
                    case OnVideoRecorderCallback.VIDEOREC_ERR_NO_MORE_SPACE_ON_START:
                    case OnVideoRecorderCallback.VIDEOREC_ERR_NO_MORE_SPACE_ON_RUNNING:
                        Toast.makeText(CameraPlayActivity.this, R.string.camera_play_activity_no_more_space,
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The duration is boxed into a Long in obj, which the WHAT_VIDEO_RECORDING_TICK case unboxes.
     */
    @Override
    public void onVideoRecorderTick(long durationInSecond) {
        AppLog.logInfo("CameraPlayActivity", "onVideoRecorderTick l=" + durationInSecond);

        Message msg = mainHandler.obtainMessage(MainThreadHandler.WHAT_VIDEO_RECORDING_TICK);
        msg.obj = durationInSecond;
        msg.sendToTarget();
    }

    /**
     * Runs on the main thread for camera events and for this activity's own recorder and progress
     * messages. Connection events update the status and start or stop media. Parameter and alarm
     * responses adjust the video ratio and remoteMusicPlaying. Unknown codes are ignored.
     */
    private void handleCameraMessage(Message msg) {
        AppLog.logInfo("CameraPlayActivity", "got-resp: " + msg.what);
        switch (msg.what) {
            case 18: // video quality changed
                // After a quality change the queued frames are discarded, and decoding waits for a
                // key frame in the new stream.
                clearVideoQueue();
                // arg2 is used as an ordinal into IpCamera.Quality, so it must be below the number
                // of values.
                IpCamera.Quality q = IpCamera.Quality.values()[msg.arg2];
                AppLog.logInfo("CameraPlayActivity", "P2P_VIDEO_QUALITY_CHANGED" + q);
                break;
            case 19: // video quality unchanged
                AppLog.logInfo("CameraPlayActivity", "P2P_VIDEO_QUALITY_UNCHANGED" + IpCamera.Quality.values()[msg.arg2]);
                break;
            case 20: // PTZ moved
                int ptz = msg.arg2;
                AppLog.logInfo("CameraPlayActivity", "P2P_VIDEO_PTZ_MOVED" + AVIOCTRLDEFs.ENUM_PTZCMD.values()[ptz]);
                break;
            case 32769: // connected
                connectionState = ConnectionState.ONLINE;
                updateConnectionStatus();

                // Only a connection that follows an offline event restarts video; the first
                // connection relies on the video that onResume already started.
                if (reconnectPending) {
                    if (camera != null) {
                        camera.getAllParam();
                    }
                    startVideo();
                    if (videoSurface != null) {
                        videoSurface.onResume();
                    }
                    reconnectPending = false;
                }
                break;
            case 29: // offline
                connectionState = ConnectionState.OFFLINE;
                updateConnectionStatus();

                // Video, audio and talk-back stop at once, and the flag makes the next connected
                // event bring them back.
                reconnectPending = true;
                stopVideo();
                stopAudio();

                handleSpeakerStop(true);
                break;
            // All of these codes show the connecting spinner without stopping or starting any
            // media.
            case -32769:
            case 32770:
            case 32771:
            case 32772:
            case 32773:
            case 32774:
            case 32775:
                connectionState = ConnectionState.CONNECTING;
                updateConnectionStatus();
                break;
            case MainThreadHandler.WHAT_VIDEO_RECORDING_START:
                updateRecordButtons(true);
                break;
            case MainThreadHandler.WHAT_VIDEO_RECORDING_STOP:
                updateRecordButtons(false);
                break;
            case MainThreadHandler.WHAT_VIDEO_RECORDING_TICK:
                long l = (Long) msg.obj;
                showRecordingDuration(l);
                break;
            case MainThreadHandler.WHAT_HIDE_PROGRESS:
                // Runs once in practice: the visibility check makes the extra messages queued by
                // onNewVideoFrame do nothing.
                if (progressLayout.getVisibility() != View.INVISIBLE) {
                    progressLayout.setVisibility(View.INVISIBLE);
                    progressShown = false;
                }
                break;
            case 961: { // all device parameters
                AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq allParamResq = (AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq) msg.obj;
                int videoMode = allParamResq.video_mirror_mode;
                videoQuality = allParamResq.video_quality;
                AppLog.logInfo("CameraPlayActivity", "获取到当前设备参数:mVideoQuality=" + videoQuality + "mVideoMode=" + videoMode);
                VideoRatio ratio = VideoRatio.VR_1280x720;
                // Quality 0 keeps the 1280x720 ratio; any other quality switches to 720x576.
                if (videoQuality != 0) {
                    ratio = VideoRatio.VR_720x576;
                } else {
                    ratio = VideoRatio.VR_1280x720;
                }
                videoSurface.setRatio(ratio);

                try {
                    AppLog.logInfo("CameraPlayActivity",
                            allParamResq.device_id + allParamResq.macaddr
                                    + allParamResq.soft_ver
                                    + allParamResq.firm_ver
                                    + allParamResq.model_num
                                    + allParamResq.wifi_ssid);
                } catch (Exception e) {
                    AppLog.logErrorWithThrowable("CameraPlayActivity", "", e);
                }
                break;
            }
            case 958: { // play alarm ring response
                AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp) msg.obj;
                AppLog.logInfo("CameraPlayActivity", "respPlayAlarmRing.result=" + resp.result + "mRemoteMusicPlaying:" +
                        resp.reserved[0] + resp.reserved[1] + resp.reserved[2] + resp.reserved[3]);
                // The playing flag is taken from the response only when its result is 0.
                if (resp.result == 0) {
                    remoteMusicPlaying = resp.reserved[0] == 1;
                }
                break;
            }
            case 953: { // alarm ring response
                AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp) msg.obj;
                AppLog.logInfo("CameraPlayActivity", "铃音索引/报警铃声编号: 默认 0;自定义 1;大海铃声 2;下雨 3;自然 4: alarm_ring_no=" + resp.alarm_ring_no +
                        resp.reserved[0]);
                // Unlike the play response, this one sets the flag without checking a result.
                remoteMusicPlaying = resp.reserved[0] == 1;

                break;
            }
            case 966: { // set authentication info response
                AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoResp) msg.obj;
                AppLog.logInfo("CameraPlayActivity", resp.result + "");
                break;

            }
            case 968: { // authentication info response
                AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoResp) msg.obj;
                AppLog.logInfo("CameraPlayActivity", StringUtils.parseCString(resp.user_name));
                break;
            }
            case 850: { // speaker process response
                AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp) msg.obj;
                break;
            }
        }

    }

    private void showRecordingDuration(long duration) {
        if (recordStatusText != null) {
            recordStatusText.setText(getResources().getString(
                    R.string.camera_play_activity_video_recording, formatDuration(duration)));
        }
    }

    /**
     * Starts capturing the user's voice as AAC frames into a temporary file and mutes the incoming
     * audio while it runs. It returns false without starting when the external storage directory
     * does not exist.
     */
    protected boolean startVoiceRecording() {
        File sdCard = Environment.getExternalStorageDirectory();
        if (!sdCard.exists()) {
            return false;
        }
        if (aacPlayer != null) {
            aacPlayer.setStereoVolume(0, 0);
        }
        // A new callback with its own stream and counter replaces the previous one on each press.
        AACRecorder.api.setCallback(new AACRecorderCallback() {
            FileOutputStream outputStream;
            int frameCount = 0;

            @Override
            public void onAACFrameOutput(byte[] aacFrame) {
                try {
                    AppLog.logInfo("CameraPlayActivity", "onAACFrameOutput" + aacFrame.length + ": " + frameCount++ + System.currentTimeMillis());
                    if (outputStream != null) {
                        outputStream.write(aacFrame);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAACStreamStart() {
                long l = System.currentTimeMillis();
                try {
                    // Each capture overwrites speaker_temp.aac in the temp working directory, so
                    // only the most recent utterance is kept.
                    String createFile = AppImpl.getWorkingDir("temp").concat("speaker_temp.aac");
                    File f = new File(createFile);
                    if (f.exists()) {
                        f.delete();
                    }
                    outputStream = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAACStreamStop() {

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }

                // Restores the player to the volume saved in openSpeakerphone; both channels get
                // the same value.
                if (aacPlayer != null) {
                    AppLog.logInfo("CameraPlayActivity", "onAACStreamStop mSpeekerVolume=" + speakerVolume);
                    aacPlayer.setStereoVolume(speakerVolume, speakerVolume);
                }
            }
        });
        AACRecorder.api.start();
        return true;
    }

    /**
     * Starts or stops audio receiving and playback. It returns false when there is no camera, and
     * otherwise returns the requested flag.
     */
    public boolean setAudioEnabled(boolean flag) {
        if (camera == null) {
            return false;
        } else {
            if (flag) {
                startAudio();
            } else {
                stopAudio();
            }
            return flag;
        }
    }

    /**
     * Resets the frame queue and the key-frame wait, and sets videoRunning before the new decode
     * thread starts so its loop runs. Any earlier decode thread is interrupted, and only then does
     * the camera start streaming.
     */
    protected void startVideo() {
        AppLog.logInfo("CameraPlayActivity", "start video");

        videoRunning = true;
        waitingForIFrame = true;
        if (videoFrameQueue == null) {
            videoFrameQueue = new AVFrameLinkedList<AVFrame>(45);
        } else {
            videoFrameQueue.clear();
        }

        if (videoThread != null) {
            videoThread.interrupt();
        }
        videoThread = new Thread(new VideoDecodeRunnable(this), "goscam-media-v");
        videoThread.start();

        if (camera != null) {
            camera.startVideo();
        }
    }

    /**
     * Passes the frame's data, its timestamp as both time values, and its frame number to mp4Box;
     * nothing happens when there is no mp4Box.
     */
    private void writeAudioFrame(AVFrame avFrame) {
        if (mp4Box != null) {
            mp4Box.writeAudioFrame(avFrame.frmData, avFrame.timestamp,
                    avFrame.timestamp, avFrame.frmNo);
        }
    }

    /**
     * The camera is stopped first, so no more frames arrive, and then the decode thread is
     * interrupted. Clearing the flags makes the next startVideo wait again for a first frame and a
     * key frame.
     */
    protected void stopVideo() {
        AppLog.logInfo("CameraPlayActivity", "stop video");

        if (camera != null) {
            camera.stopVideo();
        }

        if (videoThread != null) {
            videoThread.interrupt();
        }

        firstFrameReceived = false;
        waitingForIFrame = true;
        videoRunning = false;
        videoThread = null;
    }

    /**
     * Turns on the speakerphone, then starts a handler thread whose first message asks the camera
     * for audio, and a player thread that reads the pipe. The audioReceiving check makes a second
     * call a no-op.
     */
    protected void startAudio() {
        AppLog.logInfo("CameraPlayActivity", "start audio");
        if (audioReceiving) { // started already: its threads and player go on
            return;
        }
        openSpeakerphone();

        audioReceiving = true;
        audioHandlerThread = new HandlerThread("goscam-media-a");
        audioHandlerThread.start();
        audioHandler = new MediaHandler(this, audioHandlerThread.getLooper());
        audioHandler.sendEmptyMessage(MediaHandler.WHAT_A_START);
        startAudioPlayer();
    }

    private void startAudioPlayer() {
        AppLog.logInfo("CameraPlayActivity", "startAudioPlayer");
        audioPlayerRunning = true; // before its thread runs, so the frames that come meanwhile start no other
        audioPlayerThread = new Thread(audioPlayerRunnable);
        audioPlayerThread.start();
    }

    /**
     * Pending messages, queued audio frames included, are dropped. The teardown runs 100 ms later
     * on the audio thread as WHAT_A_STOP; until then audioReceiving stays true.
     */
    protected void stopAudio() {
        closeSpeakerphone();
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
            audioHandler.sendEmptyMessageDelayed(MediaHandler.WHAT_A_STOP, 100);
        }
    }

    /**
     * Runs on the audio handler thread. Start asks the camera for audio; stop tears down the
     * camera audio, the player and both threads; incoming frames feed the player through the pipe.
     */
    public void handleAudioMessage(Message msg) {
        switch (msg.what) {
            case MediaHandler.WHAT_A_START: {
                if (camera != null) {
                    camera.startAudio();
                }
                break;
            }
            // The looper is told to quit and the handler released, and the fields and flags are
            // reset, so a later startAudio builds everything afresh.
            case MediaHandler.WHAT_A_STOP: {
                if (camera != null) {
                    camera.stopAudio();
                }

                if (aacPlayer != null) {
                    aacPlayer.stop();
                }

                if (audioHandlerThread != null) {
                    audioHandlerThread.quit();
                }

                if (audioPlayerThread != null) {
                    audioPlayerThread.interrupt();
                }

                if (audioHandler != null) {
                    audioHandler.release();
                }

                audioHandler = null;
                audioHandlerThread = null;
                audioReceiving = false;
                audioPlayerRunning = false;

                break;
            }
            case MediaHandler.WHAT_AUDIO_IN: {
                AVFrame avFrame = (AVFrame) msg.obj;
                // Frames that are not AAC are skipped, since the player decodes only AAC.
                if (!avFrame.isAACCodec()) {
                    return;
                }

                // Restarts playback whenever the previous player has ended, so audio resumes on
                // the next frame.
                if (!audioPlayerRunning) {
                    startAudioPlayer();
                }

                try {
                    if (audioPlayerRunning && audioPipe != null) {
                        if (recordingAudioToFile) {
                            writeAudioFrame(avFrame);
                        }
                        // A piped stream blocks the writer while its buffer is full, so this
                        // thread waits for the player to catch up; an IOException, for example
                        // once the reading thread has ended, drops the frame.
                        audioPipe.write(avFrame.frmData);
                    }
                } catch (IOException e) {
                }
                break;
            }
            default:
                break;
        }
    }

    protected void startSpeaking() {
        if (camera != null) {
            camera.startSpeaker();
        }
    }

    /**
     * Asks the camera to stop its speaker; when not silent it first plays soundId from the pool.
     */
    protected void handleSpeakerStop(boolean silent) {
        if (!silent) {
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if (camera != null) {
            camera.stopSpeaker();
        }
    }

    /**
     * Switches audio to in-call mode with the speakerphone on, keeping the current system stream
     * volume in speakerVolume; any failure is only printed.
     */
    public void openSpeakerphone() {
        try {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            audioManager.setMode(AudioManager.MODE_IN_CALL);

            // 先拿到系统的音量
            speakerVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            AppLog.logInfo("CameraPlayActivity", "openSpeaker mSpeekerVolume=" + speakerVolume);

            if (!audioManager.isSpeakerphoneOn()) {
                AppLog.logDebug("CameraPlayActivity", "audioManager.isSpeakerphoneOn():" + audioManager.isSpeakerphoneOn());
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes openSpeakerphone only when the speakerphone is on: it turns it off, sets normal mode
     * and writes speakerVolume to the call stream.
     */
    public void closeSpeakerphone() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, speakerVolume, 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used after a quality change: the queue is emptied and the next frame to be queued must be a
     * key frame.
     */
    protected void clearVideoQueue() {
        videoFrameQueue.clear();
        waitingForIFrame = true;
    }

    /**
     * Handler on the audio thread. It holds the activity weakly, so queued messages do not keep it
     * alive, and it hands every message to handleAudioMessage.
     */
    private static class MediaHandler extends Handler {

        public static final int WHAT_A_START = 0x201;
        public static final int WHAT_AUDIO_IN = 0x202;
        public static final int WHAT_A_STOP = 0x203;

        private WeakReference<CameraPlayActivity> activityRef;

        public MediaHandler(CameraPlayActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<CameraPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            CameraPlayActivity activity = activityRef.get();
            // Once the activity is finishing, only the stop message is handled, so teardown still
            // completes while start and frame messages are dropped.
            if (activity == null || (activity.isFinishing() && msg.what != WHAT_A_STOP)) {
                return;
            }

            activity.handleAudioMessage(msg);
        }

        /**
         * Drops queued messages and the activity reference; handleMessage returns at once
         * afterwards.
         */
        public void release() {
            try {
                removeCallbacksAndMessages(null);
                activityRef.clear();
                activityRef = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Body of the decode thread. It polls the frame queue, paces frames by their timestamps and
     * draws each on the activity's VideoSurface. After the loop it may save a thumbnail and
     * announce it by broadcast. It holds the activity weakly.
     */
    private static class VideoDecodeRunnable implements Runnable {
        private WeakReference<CameraPlayActivity> activityRef;

        public VideoDecodeRunnable(CameraPlayActivity activity) {
            activityRef = new WeakReference<CameraPlayActivity>(activity);
        }

        @Override
        public void run() {
            CameraPlayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AVFrame frame;
            String path = activity.cameraId;// 取最后一张视频帧作为缩略图
            VoutFrame vf = new VoutFrame();
            long start = System.currentTimeMillis();
            AppLog.logInfo("CameraPlayActivity", " h264-decoder start: " + start);
            long now = start;
            int h264PrevTimestamp = -1;
            CameraPlayActivity currentActivity;
            // The loop ends when videoRunning turns false or the activity is gone; the reference
            // is read again after each frame or exception.
            for (currentActivity = activityRef.get(); (currentActivity != null) && currentActivity.videoRunning; ) {
                try {
                    // Polls every 80 ms while the queue is empty; an interrupt during the sleep
                    // lands in the catch and goes back to the loop condition.
                    while (activity.videoFrameQueue.size() <= 0) {
                        Thread.sleep(80);
                    }
                } catch (Exception e) {
                    AppLog.logErrorWithThrowable("CameraPlayActivity", "", e);
                    currentActivity = activityRef.get();
                    continue;
                }
                try {
                    frame = (AVFrame) activity.videoFrameQueue.removeFirst();
                } catch (Exception e1) {
                    currentActivity = activityRef.get();
                    continue;
                }
                try {
                    // After this block, h264Timestamp holds the previous frame's time and
                    // h264PrevTimestamp the current one. Frames of 1000 and then 1066 give a span
                    // of 66. A timestamp going backwards keeps the old value, giving a span of 0.
                    int h264Timestamp = frame.timestamp;
                    if (h264PrevTimestamp == -1) {
                        h264PrevTimestamp = h264Timestamp;
                    } else if (h264Timestamp < h264PrevTimestamp) {
                        h264Timestamp = h264PrevTimestamp;
                    } else {
                        int tmp = h264Timestamp;
                        h264Timestamp = h264PrevTimestamp;
                        h264PrevTimestamp = tmp;
                    }

                    // get timespan between now and last frame
                    long h264_timespan = Math.abs(h264PrevTimestamp - h264Timestamp);
                    // start and now are from the previous pass, taken before and after its draw,
                    // so this is the time the last draw took; on the first pass it is 0.
                    long now_timespan = Math.abs(start - now);
                    // The thread sleeps only when the frame gap is under a second and more than
                    // the draw time plus 60 ms. A 66 ms gap after a 2 ms draw sleeps 66 - 2 - 60 =
                    // 4 ms, and a 40 ms gap does not sleep.
                    if (h264_timespan < 1000 && h264_timespan > (now_timespan + 60)) {
                        long fixed_time = h264_timespan - now_timespan;
                        Thread.sleep(fixed_time - 60);
                    }
                    now = System.currentTimeMillis();

                    activity.videoSurface.displayH264Frame(frame.frmData, frame.frmData.length,
                            frame.isKeyFrame(), frame.timestamp,
                            frame.videoWidth, frame.videoHeight);

                    start = System.currentTimeMillis();
                    currentActivity = activityRef.get();
                } catch (Exception e) {
                    AppLog.logErrorWithThrowable("CameraPlayActivity", "", e);
                }
            }

            // get latest video frame and shot a thumb
            if (vf.data != null && vf.resolution[0] > 0 && vf.resolution[1] > 0) {
                // The thumbnail is named after the camera id and, once stored, broadcast under the
                // same action as onTakePhotoLastSence.
                File output = AndroidUtils.touch("thumb", path, "jpg");

                // send broadcast with the saved thumb
                final Context context = currentActivity.getApplicationContext();
                final String uid = path;

                AndroidUtils.storeVideoFrame(context, vf, output, new AndroidUtils.ImageCallback() {

                    @Override
                    public void onImageLoaded(String fullpath) {
                        AppLog.logWarn("CameraPlayActivity", "" + uid + fullpath);

                        Intent intent = new Intent("action_thumb_saved");
                        intent.putExtra("extra_path", fullpath);
                        intent.putExtra("extra_p2p_uid", uid);
                        context.sendBroadcast(intent);
                    }
                });
            }

            // The weak reference is dropped when the thread ends, so this runnable cannot be run a
            // second time.
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Handler bound to the main looper, so camera and recorder callbacks from any thread reach
     * handleCameraMessage on the UI thread. It holds the activity weakly and casts it to
     * CameraPlayActivity.
     */
    private static class MainThreadHandler<T extends Activity> extends Handler {
        private WeakReference<T> activityRef;

        /**
         * Kept at the top of the int range, apart from the camera event codes that share
         * handleCameraMessage's switch.
         */
        public static final int WHAT_VIDEO_RECORDING_START = 65534;
        public static final int WHAT_VIDEO_RECORDING_STOP = 65533;
        public static final int WHAT_VIDEO_RECORDING_TICK = 65532;
        public static final int WHAT_HIDE_PROGRESS = 65535;

        public MainThreadHandler(T activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<T>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ((CameraPlayActivity) activity).handleCameraMessage(msg);
        }
    }

    enum ConnectionState {
        CONNECTING, ONLINE, OFFLINE
    }

    /**
     * NONE marks no active gesture; sendPtzCommand maps it to up.
     */
    enum PtzDirection {
        NONE, LEFT, UP, RIGHT, DOWN
    }

}
