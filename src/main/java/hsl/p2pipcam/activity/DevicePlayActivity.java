/*
 * Shows a live camera stream and drives its controls. Video goes from the SDK into a GL renderer
 * on the surface view. Camera sound arrives through BridgeService into a frame queue that the
 * audio player reads, and microphone frames from the recorder go back to the camera as talk data.
 * Stream setup and the first device parameters run on a background task started at the end of
 * onCreate, after the views and renderer exist. Buttons send movement codes, switch two mode
 * values sent as device parameters, take snapshots and recordings into fixed folders under
 * external storage, and open those folders, with listening and recording state kept in plain
 * fields shared by the handlers and onDestroy.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.devicedetail.camera.CameraPicturesViewActivity;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import app.audio.AudioFrame;
import app.audio.AudioPlayer;
import app.audio.AudioRecorder;
import app.audio.FrameHeader;
import app.audio.FrameQueue;

import hsl.p2pipcam.nativecaller.DeviceSdk;
import hsl.p2pipcam.nativecaller.NativeCaller;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePlayActivity extends ScBaseActivityWithPopupAcb implements
        MediaScannerConnection.MediaScannerConnectionClient, AudioRecorder.FrameListener,
        VideoRenderer.FrameListener, StreamListener {

    /**
     * Identifies the camera in every SDK and NativeCaller call made by this screen.
     */
    private long cameraId;

    private VideoRenderer renderer;

    /**
     * Filled by onAudioData and read by audioPlayer, which is built around it; each start or stop
     * of playback clears it, so stale frames are not played.
     */
    private FrameQueue audioBuffer;
    private AudioPlayer audioPlayer;
    AudioRecorder audioRecorder;
    /**
     * Set only after startRecord returns a positive result; onDestroy checks it to decide whether
     * a recording must be stopped.
     */
    private boolean recording = false;
    /**
     * Starts true while no camera audio plays: toggleListening sets it false when it starts
     * playback and true when it stops, so true means playback is off.
     */
    private boolean listening = true;
    /**
     * Starts at 0; each tap switches it between 2 and 0, so the first tap sends 2.
     */
    private int leftRightMode;
    /**
     * Starts at 0; each tap gives 3 unless it is already 3, in which case it gives 1, so taps send
     * 3, 1, 3 and so on.
     */
    private int upDownMode;
    private GLSurfaceView surfaceView;
    private LinearLayout progressLayout;

    private Button audioButton, recordButton, settingsButton, upDownButton, leftRightButton, takePicButton;
    private Button takeVideoButton, openPicButton, openVideoButton;

    private TextView recordStatusText;

    /**
     * File name of the recording in progress, shown in the toast when it stops and reset to empty
     * after that.
     */
    private String lastRecordPath;

    private MediaScannerConnection mediaScanner;
    
    /**
     * Snapshots, including latest.jpg from saveLatestSnapshot, go here; the same string is handed
     * to the picture viewer as its folder.
     */
    private String picturePath = Environment.getExternalStorageDirectory()
            + File.separator + "SmartCare2" + File.separator + "pic" + File.separator;

    private String videoPath = Environment.getExternalStorageDirectory()
            + File.separator + "SmartCare2" + File.separator + "camera" + File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_screen);
        // Registers this screen as the single stream listener in BridgeService, replacing any
        // earlier one, so camera sound reaches onAudioData.
        BridgeService.setStreamListener(this);
        cameraId = getIntent().getLongExtra("id", -1);
        // A missing "id" extra yields the default -1, which falls back to TestActivity.deviceId.
        if(cameraId == -1){
        	cameraId = TestActivity.deviceId;
        }
        audioRecorder = new AudioRecorder(this);
        audioBuffer = new FrameQueue();
        // The player reads from the same queue that onAudioData fills.
        audioPlayer = new AudioPlayer(audioBuffer);
        initViews();
        setTitleText("");
        setHomeUpEnabled(true);
        // Runs after initViews, so the renderer handed to the SDK already exists.
        new StreamConfigTask().execute();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	if (menuItem.getItemId() == android.R.id.home) {
    		// Both the toolbar home button and the back key capture latest.jpg from the stream
    		// before the screen closes.
    		saveLatestSnapshot();
    		super.onBackPressed();
    		return true;
    	} else {
    		return super.onOptionsItemSelected(menuItem);
    	}
    }
    
    @Override
    public void onBackPressed() {
    	saveLatestSnapshot();
        super.onBackPressed();
    }
    /**
     * Overwrites latest.jpg in the picture folder each time, creating the folder first if it is
     * missing; the SDK result is ignored.
     */
    private void saveLatestSnapshot() {
    	File dir = new File(picturePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = dir.getAbsolutePath() + File.separator + "latest.jpg";
        DeviceSdk.capturePicture(cameraId, fileName);
    }

    @Override
    protected void onDestroy() {
        // Audio is stopped and the buffer cleared before the player stops, so no queued frames
        // play after teardown; a recording ends before the stream stops, and talk stops before
        // the recorder is released.
        super.onDestroy();
        DeviceSdk.stopAudio(cameraId);
        audioBuffer.clear();
        audioPlayer.stop();
        if (recording) {
            DeviceSdk.stopRecord(cameraId);
        }
        DeviceSdk.stopPlayStream(cameraId);
        DeviceSdk.stopTalk(cameraId);
        audioRecorder.stop();
        audioRecorder.release();
    }

    private void initViews() {
        surfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        // The renderer reports to this activity through setFrameListener and is installed on the
        // GL surface; StreamConfigTask later hands the same renderer to the SDK.
        renderer = new VideoRenderer(surfaceView);
        renderer.setFrameListener(this);
        surfaceView.setRenderer(renderer);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        audioButton = (Button) findViewById(R.id.audio_item);
        recordButton = (Button) findViewById(R.id.record_item);
        
        final Button upBt = (Button) findViewById(R.id.up);
        final Button downBt = (Button) findViewById(R.id.down);
        // The left and right buttons are found by ids from the support library's R, not this app's
        // R.
        final Button leftBt = (Button) findViewById(android.support.v4.R.id.left);
        final Button rightBt = (Button) findViewById(android.support.v4.R.id.right);
        
        upDownButton = (Button) findViewById(R.id.up_down_item);
        upDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from the start value 0 the first tap sends 3, the next 1, then 3 again,
                // each time as param 5 with command 8230.
                if (upDownMode == 3) {
                    upDownMode = 1;
                } else {
                    upDownMode = 3;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("param", 5);
                    object.put("value", upDownMode);
                    // These mode settings go through NativeCaller.SetParam, while StreamConfigTask
                    // uses DeviceSdk.setDeviceParam with the same command number.
                    NativeCaller.SetParam(cameraId, 8230,
                            object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        leftRightButton = (Button) findViewById(R.id.left_right_item);
        leftRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 0 becomes 2, then 0, then 2; it goes out under the same param 5 as the
                // other mode, so only the value differs.
                if (leftRightMode == 2) {
                    leftRightMode = 0;
                } else {
                    leftRightMode = 2;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("param", 5);
                    object.put("value", leftRightMode);
                    NativeCaller.SetParam(cameraId, 8230,
                            object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        settingsButton = (Button) findViewById(R.id.button1);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(DevicePlayActivity.this,
                        DeviceSettingsActivity.class);
                startActivity(i);
            }
        });
        upBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				// Each direction button sends a start code and, one second later, the paired stop
				// code (up 0/1, down 2/3, left 4/5, right 6/7); the stop is posted, so the UI thread
				// does not wait for it.
				DeviceSdk.ptzControl(cameraId, 0);
				arg0.postDelayed(new Runnable() {
					@Override
					public void run() {
						DeviceSdk.ptzControl(cameraId, 1);
					}
				}, 1000);
			}
        });
        downBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				DeviceSdk.ptzControl(cameraId, 2);
				arg0.postDelayed(new Runnable() {
					@Override
					public void run() {
						DeviceSdk.ptzControl(cameraId, 3);
					}
				}, 1000);
			}
        });
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				DeviceSdk.ptzControl(cameraId, 4);
				arg0.postDelayed(new Runnable() {
					@Override
					public void run() {
						DeviceSdk.ptzControl(cameraId, 5);
					}
				}, 1000);
			}
        });
        rightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				DeviceSdk.ptzControl(cameraId, 6);
				arg0.postDelayed(new Runnable() {
					@Override
					public void run() {
						DeviceSdk.ptzControl(cameraId, 7);
					}
				}, 1000);
			}
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns camera audio playback on or off and relabels the button to match.
                toggleListening();
            }
        });
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing stops camera audio and clears its queue, then starts talk and the
                // microphone recorder, whose frames reach onFrame.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DeviceSdk.stopAudio(cameraId);
                    audioBuffer.clear();
                    audioPlayer.stop();
                    DeviceSdk.startTalk(cameraId);
                    audioRecorder.start();
                    DeviceSdk.stopTalk(cameraId);
                    audioRecorder.stop();
                    DeviceSdk.startTalk(cameraId);
                    audioRecorder.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    DeviceSdk.stopTalk(cameraId);
                    audioRecorder.stop();
                    if (!listening) {
                        audioBuffer.clear();
                        audioPlayer.start();
                        DeviceSdk.startAudio(cameraId, 1);
                    }
                }
                // Returning false leaves the touch unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        takePicButton = (android.widget.Button) findViewById(R.id.btTakePic);
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 照片命名
                String cDate = new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new java.util.Date());

                File dir = new File(picturePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = dir.getAbsolutePath() + File.separator
                        + cDate + ".jpg";

                int ret = DeviceSdk.capturePicture(cameraId, fileName);
                // A toast with the path appears only for a positive result; otherwise the tap
                // shows nothing.
                if (ret > 0) {
                    Toast.makeText(DevicePlayActivity.this, "照片己保存到:" + fileName,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        takeVideoButton = (Button) this.findViewById(R.id.btTakeVideo);
        takeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logDebug("DevicePlayActivity",
                        "btStartStopRecord onClick recording=" + recording);
                // One button both starts and stops recording; the recording flag decides which.
                if (!recording) {
                    // startRecord
                    // 录像文件命名
                    String cDate = new SimpleDateFormat("yyyyMMdd_HHmmss")
                            .format(new java.util.Date());
                    File dir = new File(videoPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String fileName = dir.getAbsolutePath() + File.separator
                            + cDate + ".mp4";
                    int ret = DeviceSdk.startRecord(cameraId, fileName, 640, 360,
                            20);
                    // Recording is shown only on success; after a failed start the next tap starts
                    // again.
                    if(ret > 0){
                    	recording = true;
                    	recordStatusText.setText("录像中...");
                    	lastRecordPath = fileName;
                    }
                    AppLog.logDebug("DevicePlayActivity",
                            "btStartStopRecord DeviceSDK.startRecord result=" + ret + ",fileName=" + fileName);
                } else {
                    // stopRecord
                    AppLog.logDebug("DevicePlayActivity",
                            "btStartStopRecord DeviceSDK.stopRecord result=" + DeviceSdk.stopRecord(cameraId));
                    // Whatever stopRecord returns, which is only logged, the label is cleared and
                    // the flag reset, so the next tap starts a new recording.
                    recordStatusText.setText("");

                    Toast.makeText(DevicePlayActivity.this, "录相己保存到:" + lastRecordPath,
                            Toast.LENGTH_LONG).show();
                    lastRecordPath = "";
                    recording = false;
                }
            }
        });

        // Looked up after the record listener is set; the listener reads it only on a click, and
        // by then it is assigned.
        recordStatusText = (TextView) this.findViewById(R.id.tvRecordStatus);

        openPicButton = (Button) this.findViewById(R.id.btOpenCameraPic);
        openPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //use internal image viewer
            	Intent viewer = new Intent(DevicePlayActivity.this, CameraPicturesViewActivity.class);
            	// The viewer gets the picture folder and the camera id as a string.
            	viewer.putExtra("path", picturePath);
            	viewer.putExtra("cameraUuid", String.valueOf(cameraId));
            	startActivity(viewer);
            }
        });

        openVideoButton = (Button) this.findViewById(R.id.btOpenCameraVideo);
        openVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Utils.openDirectory(DevicePlayActivity.this, videoPath);
            }
        });
    }

    @Override
    public void onMediaScannerConnected() {
        AppLog.logDebug("onMediaScannerConnected", "success" + mediaScanner);
        // Once connected, the scanner scans the picture folder as images, and onScanCompleted then
        // handles the result.
        mediaScanner.scanFile(picturePath, "image/*");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The finally block disconnects and drops the scanner even if starting the viewer throws;
        // a null uri opens nothing.
        try {
            AppLog.logDebug("onScanCompleted", uri + "success" + mediaScanner);
            System.out.println("URI " + uri);
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        } finally {
            mediaScanner.disconnect();
            mediaScanner = null;
        }
    }

    /**
     * Turning on clears the queue before the player and SDK audio start; turning off stops SDK
     * audio before the queue is cleared and the player stops, so no old frames play.
     */
    private void toggleListening() {
        if (listening) {
            listening = false;
            audioBuffer.clear();
            audioPlayer.start();
            DeviceSdk.startAudio(cameraId, 1);
            audioButton.setText("关闭监听");
        } else {
            listening = true;
            DeviceSdk.stopAudio(cameraId);
            audioBuffer.clear();
            audioPlayer.stop();
            audioButton.setText("开启监听");
        }

    }

    @Override
    public void onFrame(byte[] data, int size) {
        // Microphone frames from the recorder are sent to the camera as talk data.
        DeviceSdk.sendTalkData(cameraId, data, size);
    }

    /**
     * The camera's sound, as the SDK hands it through BridgeService, is queued for the player.
     */
    @Override
    public void onAudioData(long id, byte[] data, int length) {
        // Each callback becomes one frame whose header holds the given length; the array is queued
        // as it arrives, without a copy in this method.
        AudioFrame frame = new AudioFrame();
        frame.header = new FrameHeader();
        frame.header.length = length;
        frame.data = data;
        audioBuffer.add(frame);
    }

    private Handler hideProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Runs off the UI thread: it sets the renderer before the stream starts, then sends params 13,
     * 6 and 15 with values 1024, 30 and 2 under command 8230.
     */
    private class StreamConfigTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            DeviceSdk.setVideoRenderer(cameraId, renderer);
            DeviceSdk.startPlayStream(cameraId, 10, 1);
            // A JSON error skips the remaining settings, but by then the stream has already
            // started.
            try {
                JSONObject json1 = new JSONObject();
                json1.put("param", 13);
                json1.put("value", 1024);
                DeviceSdk.setDeviceParam(cameraId, 8230,
                        json1.toString());

                JSONObject json3 = new JSONObject();
                json3.put("param", 6);
                json3.put("value", 30);
                DeviceSdk.setDeviceParam(cameraId,
                        8230, json3.toString());
                
                JSONObject json4 = new JSONObject();
                json4.put("param", 15);
                json4.put("value", 2);
                DeviceSdk.setDeviceParam(cameraId,
                        8230, json4.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
