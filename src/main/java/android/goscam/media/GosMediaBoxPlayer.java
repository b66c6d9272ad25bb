/*
 * Plays a recording file as a full-screen activity. play() puts the path and styling into an
 * Intent, and onCreate builds a title row, a video row and a control row in code, then applies
 * those extras. onResume opens the file through GosMediaBoxReader, sets the title and seek-bar
 * range, and starts two threads: the reader thread and an AudioPlayer thread. The reader thread
 * hands video frames to onNewVideoFrame, which updates progress on the UI thread and passes frames
 * to the video view once a key frame has arrived. It hands audio frames to onNewAudioFrame, which
 * pipes them into the AAC decoder; onPause detaches the callback and stops both threads.
 */
package android.goscam.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.goscam.dbg.dbg;
import android.goscam.media.ipc.GosMediaBox;
import android.goscam.view.ViewsUtils;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.uudom.media.VideoRatio;
import android.uudom.view.VideoViewImpl;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.ref.WeakReference;

public class GosMediaBoxPlayer extends Activity implements GosMediaBox.OnGosMediaBoxCallback,
        SeekBar.OnSeekBarChangeListener
{
    /**
     * Intent extra keys read back in onCreate; when the path extra is missing or empty, the path
     * comes from the Intent's data URI instead.
     */
    public static final String EXTRA_GMBPATH = "gmbp_path";
    public static final String EXTRA_GMBP_TITLE_BGCOLOR = "gmbp_title_bgcolor";
    public static final String EXTRA_GMBP_TITLE_TXTCOLOR = "gmbp_title_txtcolor";
    public static final String EXTRA_GMBP_TITLE_TXTSIZE = "gmbp_title_txtsize";
    public static final String EXTRA_GMBP_PLAYER_BGCOLOR = "gmbp_player_bgcolor";
    /**
     * -1 means "keep the TextView's own size": onCreate calls setTextSize only when a different
     * value arrives.
     */
    private static final float DEF_TITLE_TXTSIZE = -1;
    /**
     * As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
     */
    private static final int DEF_TITLE_BGCOLOR = -1;
    /**
     * Opaque black, also used for the player background below.
     */
    private static final int DEF_TITLE_TXTCOLOR = 0xff000000;
    private static final int DEF_PLAYER_BGCOLOR = 0xff000000;
    /**
     * Becomes true at the first key frame; frames before it move the progress but are not passed
     * to the video view. onResume and onPause reset it.
     */
    private boolean mFirstIFrame = false;
    private RelativeLayout mTitleContainer;
    private RelativeLayout mVideoViewContainer;
    private LinearLayout mVideoContrl;
    private TextView mTxtTitle;
    private TextView mTxtStart;
    private TextView mTxtEnd;
    private SeekBar mSeekBar;
    private String mPath;
    private GosMediaBoxReader mGosMediaBoxReader;
    private VideoViewImpl mVideoView;
    private AudioPlayer mAudioPlayer;
    /**
     * Seconds (lTime / 1000) of the first video frame; 0 means unset, and progress is counted from
     * it.
     */
    private long mFristTs;
    /**
     * Recording length in whole seconds, also used as the seek bar maximum.
     */
    private int mTime;

    /**
     * Defaults: white title bar, black title text, unchanged text size, black player background.
     */
    public static void play(Context ctx, String path) {
        play(ctx, path, DEF_TITLE_BGCOLOR, DEF_TITLE_TXTCOLOR,
                DEF_TITLE_TXTSIZE, DEF_PLAYER_BGCOLOR);
    }

    public static void play(Context ctx, String path, int titleBg,
            int titleTxtColor, float titleTxtSize, int playerBgColor) {
        Intent intent = new Intent(ctx, GosMediaBoxPlayer.class);
        intent.putExtra(EXTRA_GMBPATH, path);
        intent.putExtra(EXTRA_GMBP_TITLE_BGCOLOR, titleBg);
        intent.putExtra(EXTRA_GMBP_TITLE_TXTCOLOR, titleTxtColor);
        intent.putExtra(EXTRA_GMBP_TITLE_TXTSIZE, titleTxtSize);
        intent.putExtra(EXTRA_GMBP_PLAYER_BGCOLOR, playerBgColor);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // "with" (48dp) is the height of the title and control rows; "without" (60dp) is the width
        // of each time label.
        int with = ViewsUtils.dp2px(this, 48f);
        int without = ViewsUtils.dp2px(this, 60f);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        mTitleContainer = new RelativeLayout(this);
        ll.addView(mTitleContainer, new LinearLayout.LayoutParams(-1, with));

        mVideoViewContainer = new RelativeLayout(this);
        // The video row takes the screen height minus three 48dp units. With a 1920px screen and
        // with at 144px, it gets 1920 - 432 = 1488px.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(-1, dm.heightPixels - with * 3);
        ll.addView(mVideoViewContainer, lp2);

        mVideoContrl = new LinearLayout(this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(-1, with);
        ll.addView(mVideoContrl, lp3);

        // The labels get -1 (MATCH_PARENT) height, the seek bar -2 (WRAP_CONTENT), and each label
        // is 60dp wide.
        reSetContrlView(-1, dm.widthPixels, -2, without);

        mTxtTitle = new TextView(this);
        mTxtTitle.setText("");
        mTxtTitle.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleContainer.addView(mTxtTitle, lp6);

        mVideoView = new VideoViewImpl(this);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-1, -1);
        lp5.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoViewContainer.addView(mVideoView, lp5);

        setContentView(ll);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        int titleBg = intent.getIntExtra(EXTRA_GMBP_TITLE_BGCOLOR, -1);
        int titleTxtColor = intent.getIntExtra(EXTRA_GMBP_TITLE_TXTCOLOR,
                DEF_TITLE_TXTCOLOR);
        float titleTxtSize = intent.getFloatExtra(EXTRA_GMBP_TITLE_TXTSIZE,
                DEF_TITLE_TXTSIZE);
        int playerBg = intent.getIntExtra(EXTRA_GMBP_PLAYER_BGCOLOR,
                DEF_PLAYER_BGCOLOR);

        ll.setBackgroundColor(playerBg);
        mTitleContainer.setBackgroundColor(titleBg);
        mTxtTitle.setTextColor(titleTxtColor);
        // Exact comparison with the -1 sentinel, so only a size passed by the caller is applied;
        // setTextSize(float) treats it as sp.
        if (titleTxtSize != DEF_TITLE_TXTSIZE) {
            mTxtTitle.setTextSize(titleTxtSize);
        }

        mPath = intent.getStringExtra(EXTRA_GMBPATH);
        if (TextUtils.isEmpty(mPath)) {
            Uri uri = intent.getData();
            if (uri != null) {
                mPath = uri.getPath();
            }
        }

        // The reader keeps only a weak reference to this activity; the file itself is opened in
        // onResume through setPath.
        mGosMediaBoxReader = new GosMediaBoxReader(this);
    }

    /**
     * Adds the start label, seek bar and end label from left to right. The seek bar is sumWidth -
     * 2 * without - 10 wide, the 10 covering its 5px margins: 1080 - 2 * 180 - 10 = 710px.
     */
    protected void reSetContrlView(int miniHeight, int sumWidth, int size,
            int without) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(without,
                miniHeight);
        mTxtStart = new TextView(this);
        mTxtStart.setGravity(Gravity.LEFT);
        mVideoContrl.addView(mTxtStart, lp);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(sumWidth
                - without * 2 - 10, size);
        lp3.leftMargin = 5;
        lp3.rightMargin = 5;
        mSeekBar = new SeekBar(this);
        mVideoContrl.addView(mSeekBar, lp3);
        mSeekBar.setOnSeekBarChangeListener(this);
        // end
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(without,
                miniHeight);
        mTxtEnd = new TextView(this);
        mTxtEnd.setGravity(Gravity.RIGHT);
        mVideoContrl.addView(mTxtEnd, lpt);
        // Both labels show 00:00 until onResume knows the length.
        mTxtStart.setText("00:00");
        mTxtEnd.setText("00:00");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that playback after resuming waits for a fresh key frame before drawing.
        mFirstIFrame = false;
        if (mVideoView != null) {
            mVideoView.onResume();
        }

        if (mPath != null) {
            // The title shows the part between the last slash and ".gmb", or to the end of a name
            // without it. A bare name or a path ending in a slash is shown as it is.
            if (!mPath.contains("/") || mPath.endsWith("/")) {
                mTxtTitle.setText(mPath);
            }
            else {
                // e.g. /sdcard/rec/cam1.gmb gives start 12 and end 16, so "cam1". For
                // /sdcard/clip.h264, end is -1, which is less than start, so "clip.h264" is shown.
                int start = mPath.lastIndexOf("/") + 1;
                int end = mPath.lastIndexOf(".gmb");
                mTxtTitle.setText(mPath.substring(start, end < start ? mPath.length() : end));
            }
        }

        // Any player left from earlier is stopped before a new one replaces it; that stop() acts
        // only while the old player reports playing.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.start();

        // setPath closes any box from an earlier resume, opens one for mPath, and sets the video
        // view's aspect ratio from its size.
        mGosMediaBoxReader.setPath(mPath);
        mGosMediaBoxReader.setCallback(GosMediaBoxPlayer.this);
        if (mGosMediaBoxReader.mGMBox != null) {
            int vtsBegin = mGosMediaBoxReader.mGMBox.vtsBegin;
            // The span of video timestamps (ms), in seconds as the progress, is the seek bar
            // maximum.
            mTime = (mGosMediaBoxReader.mGMBox.vtsEnd - vtsBegin) / 1000;
            mTxtEnd.setText(getCurrentTime(mTime));
            mSeekBar.setMax(mTime);
            mSeekBar.setProgress(0);
        }
        // start() does nothing when no box is open or a reader thread is already running.
        mGosMediaBoxReader.start();
    }

    /**
     * Formats seconds as mm:ss without wrapping minutes at 60: 75 gives "01:15", and 3725 gives
     * "62:05".
     */
    private String getCurrentTime(int current) {
        if (current == 0) {
            return "00:00";
        }
        int minute = current / 60;
        int second = current % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFirstIFrame = false;

        // The callback is cleared first; the reader checks it per frame, so no more frames reach
        // this activity even before the thread sees the stop flag.
        mGosMediaBoxReader.setCallback(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        mGosMediaBoxReader.stop();
        if (mVideoView != null) {
            mVideoView.onPause();
        }

    }

    @Override
    public void onNewAudioFrame(final GosMediaBox.GMBFrame frame) {
        dbg.i(frame.gs_frameRate_samplingRate, frame.iKeyFrame, frame.isKeyFrame,
                frame.iDataSize);
        if (mAudioPlayer != null) {
            mAudioPlayer.write(frame);
        }
    }

    @Override
    public void onNewVideoFrame(final GosMediaBox.GMBFrame frame) {
        if (!mFirstIFrame && frame.isKeyFrame) {
            mFirstIFrame = true;
        }

        if (mFristTs == 0) {
            // e.g. a first lTime of 123456000 gives 123456; a later frame at 123486000 then shows
            // current = 30, i.e. "00:30".
            mFristTs = frame.lTime / 1000;
        }

        // Seek bar and label are views, so their updates are posted to the UI thread.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run() {
                int current = (int) ((frame.lTime / 1000) - mFristTs);
                dbg.i("setProgress  sum:" + mTime, "current:" + current);
                mSeekBar.setProgress(current);
                mTxtStart.setText(getCurrentTime(current));
            }
        });
        if (mFirstIFrame && mVideoView != null) {
            mVideoView.displayH264Frame(frame.dataBuf, frame.iDataSize,
                    frame.isKeyFrame, (int) frame.lTime, frame.width,
                    frame.height);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Owns the opened GosMediaBox and the thread that reads it; the weak reference lets setPath
     * reach the activity's video view without holding the activity alive.
     */
    private static class GosMediaBoxReader implements Runnable {
        private WeakReference<GosMediaBoxPlayer> mWeakAct;
        private GosMediaBox.OnGosMediaBoxCallback mGmbCallback;
        private Thread mThread;
        /**
         * Written by start/stop on the UI thread and read by the loop in run(), hence volatile.
         */
        private volatile boolean mRunning;
        /**
         * Public so onResume can read the video timestamp range.
         */
        public GosMediaBox mGMBox;

        public GosMediaBoxReader(GosMediaBoxPlayer act) {
            mWeakAct = new WeakReference<GosMediaBoxPlayer>(act);
        }

        void setPath(String path) {
            if (mGMBox != null) {
                mGMBox.close();
            }
            if (path != null) {
                mGMBox = new GosMediaBox(path);
            }
            if (mWeakAct != null) {
                GosMediaBoxPlayer player = mWeakAct.get();
                if (player != null && mGMBox != null) {
                    VideoRatio ratio = VideoRatio.parse(mGMBox.vwidth, mGMBox.vheight);
                    if (player.mVideoView != null) {
                        dbg.e("ratio=" + ratio);
                        player.mVideoView.setRatio(ratio);
                    }
                }
            }

        }

        void setCallback(GosMediaBox.OnGosMediaBoxCallback callback) {
            mGmbCallback = callback;
        }

        /**
         * mRunning is set before the thread starts, so a stop() right after start() ends it.
         */
        void start() {
            if (mRunning || mGMBox == null) {
                return;
            }
            if (mThread != null) {
                // A leftover thread is interrupted before a new one takes its place.
                mThread.interrupt();
            }
            mRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        /**
         * Clearing the flag ends the loop at its next check; a frame read or callback already in
         * progress still completes.
         */
        void stop() {
            if (!mRunning) {
                return;
            }
            mRunning = false;
            if (mThread == null) {
                return;
            }
            // An interrupt during the frame sleep is caught, which clears the interrupt status, so
            // the loop then exits through mRunning being false.
            mThread.interrupt();
            mThread = null;
        }

        @Override
        public void run() {
            // The loop also ends when readMediaFrame returns null, which clears mRunning.
            while (mRunning && !Thread.interrupted()) {
                GosMediaBox.GMBFrame f = mGMBox.readMediaFrame();
                if (f != null) {
                    switch (f.iDataType) {
                        case 0: // video
                            if (mGmbCallback != null) {
                                mGmbCallback.onNewVideoFrame(f);
                                try {
                                    // Paces playback at the file's frame rate: 25 fps sleeps 40
                                    // ms, and 30 fps sleeps 33 ms after integer division. Audio
                                    // frames are not paced, so they go out as fast as they are
                                    // read between video frames.
                                    Thread.sleep(1000 / mGMBox.vfps);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 1: // audio
                            if (mGmbCallback != null) {
                                mGmbCallback.onNewAudioFrame(f);
                            }
                            break;
                    }
                }
                else {
                    mRunning = false;
                }
            }
        }
    }

    /**
     * Bridges frames into a stream decoder: write() pushes audio frame bytes into a
     * PipedOutputStream on the caller's thread, while run() has AACPlayer read the connected
     * PipedInputStream on its own thread. mIsAudioPlaying gates both ends.
     */
    static class AudioPlayer implements Runnable
    {
        private PipedOutputStream mAudioStream;

        private Thread mAudioPlayThread;

        protected volatile boolean mAudioRecving = false;

        private AACPlayer mAudioPlayer;

        /**
         * Set by run() and the decoder callbacks, and read by start, stop and write on other
         * threads, hence volatile.
         */
        volatile boolean mIsAudioPlaying = false;

        public AudioPlayer() {
        }

        /**
         * Does nothing while the decoder reports playing; otherwise any previous thread is
         * interrupted and a fresh one runs run().
         */
        void start() {
            if (mIsAudioPlaying) {
                return;
            }
            if (mAudioPlayThread != null) {
                mAudioPlayThread.interrupt();
            }
            mAudioPlayThread = new Thread(this);
            mAudioPlayThread.start();
        }

        /**
         * Acts only while playing: it asks the decoder to stop, then clears the flag so write()
         * drops further frames.
         */
        void stop() {
            if (!mIsAudioPlaying) {
                return;
            }
            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
            mIsAudioPlaying = false;
            if (mAudioPlayThread != null) {
                mAudioPlayThread.interrupt();
            }
            mAudioPlayThread = null;
        }

        /**
         * Frames are dropped until the decoder is playing. A pipe write blocks while the pipe
         * buffer is full until the decoder reads, so the reader thread can be held up here.
         */
        void write(GosMediaBox.GMBFrame frame) {
            if (!mIsAudioPlaying) {
                return;
            }
            if (frame == null || frame.dataBuf == null) {
                return;
            }
            if (mAudioStream != null) {
                try {
                    mAudioStream.write(frame.dataBuf);
                } catch (IOException e) {
                    dbg.e(e);
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // The pipe is created on this thread, so write() calls made before this point find
            // mAudioStream null and drop the frame.
            mAudioStream = new PipedOutputStream();
            PipedInputStream pis = new PipedInputStream();
            try {
                pis.connect(mAudioStream);
            } catch (IOException e) {
                e.printStackTrace();
                dbg.e(e);
            }
            // The callback keeps mIsAudioPlaying current: started sets it true; stopped,
            // interrupted or an exception sets it false.
            mAudioPlayer = new AACPlayer(92, 384, new AACPlayerCallback()
            {

                @Override
                public void playerPCMFeedBuffer(boolean isPlaying,
                        int bufSizeMs, int bufferUnderrunCount) {

                }

                @Override
                public void playerStopped(int perf) {
                    dbg.e("called");
                    mIsAudioPlaying = false;
                }

                @Override
                public void playerStarted() {

                    mIsAudioPlaying = true;
                }

                @Override
                public void playerMetadata(String key, String value) {
                    dbg.e("called");

                }

                @Override
                public void playerInterrupted() {
                    dbg.e("called");
                    mIsAudioPlaying = false;

                }

                @Override
                public void playerException(Throwable t) {
                    dbg.e("called");
                    mIsAudioPlaying = false;

                }

                @Override
                public void playerAudioTrackCreated(AudioTrack track) {
                    dbg.e("called");

                }
            });
            try {
                // Set before play() so that write() accepts frames as soon as play() is called.
                mIsAudioPlaying = true;
                mAudioPlayer.play(pis);
                dbg.i("====>");
            } catch (Exception e) {
                dbg.e(e);
                e.printStackTrace();
                mIsAudioPlaying = false;
            }

            // Once play() returns or throws, both pipe ends are closed; a later write() gets an
            // IOException, which it logs.
            if (null != pis) {

                try {
                    pis.close();
                } catch (IOException e) {
                    dbg.e(e);
                    e.printStackTrace();
                }

            }
            try {
                if (null != mAudioStream) {
                    mAudioStream.close();
                }
            } catch (IOException e) {
                dbg.e(e);
                e.printStackTrace();
            }
        }

    }

}
