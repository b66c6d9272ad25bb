/*
 * Runs a dedicated render thread with its own Looper. The thread decodes incoming H.264 video,
 * draws it with OpenGL ES into a SurfaceView window, and can record it or save still images.
 * Decoding uses a hardware decoder that renders into a GL program's surface, a software decoder
 * that produces an RGB buffer uploaded as a texture, or both. Other code calls into the thread
 * mostly by posting RenderHandler messages, which handleMessage dispatches on this thread. run
 * must create the handler before any post takes effect, and MSG_SET_HW_DEC_CALLBACK must make the
 * window's EGL context current before a surface change or a frame draw issues GL calls. Recording
 * follows one of two paths: re-rendering each window frame into an encoder input surface for
 * Muxer, or handing the still-encoded frames to Mp4Box.
 */
package android.uudom.media;

import logging.AppLog;
import android.annotation.TargetApi;
import android.content.Context;
import com.tutk.IOTC.AVFrame;
import android.goscam.media.AVFrameLinkedList;
import android.goscam.media.H264Decoder;
import android.goscam.media.Mp4Box;
import android.goscam.media.VoutFrame;
import android.goscam.view.ViewsUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoRecordThread extends Thread implements GLProgram.SnapshotCallback {
    /**
     * Capacity handed to AVFrameLinkedList whenever the frame queue is created, in enqueueFrame or
     * resetFrameQueue.
     */
    private static final int MAX_FRAME_QUEUE_SIZE = 45;
    /**
     * Message codes dispatched by handleMessage; they must stay distinct, and handleMessage throws
     * for any other value.
     */
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_HIDE_VIDEO = 6;
    private static final int MSG_QUIT = 5;
    private static final int MSG_SET_HW_DEC_CALLBACK = 0;
    private static final int MSG_SET_RECORDING_STATE = 3;
    private static final int MSG_SET_RECORD_METHOD = 4;
    private static final int MSG_SURFACE_CHANGED = 1;
    /**
     * Raw GL enum values used by prepareFramebuffer for the FBO color texture, its filtering and
     * wrapping, the depth attachment point, and the framebuffer status it requires.
     */
    private static final int TEXTURE_BUFF_ID = 3553;
    private static final int TEXTURE_FMT = 6408;
    private static final int TEXTURE_PARAM_NAME = 10241;
    private static final int TEXTURE_PARAM_VAL = 9728;
    private static final int TEXTURE_PARAM_NAME_MAG = 10240;
    private static final int TEXTURE_PARAM_VAL_MAG = 9729;
    private static final int TEXTURE_PARAM_WRAP_S = 10242;
    private static final int TEXTURE_PARAM_WRAP_T = 10243;
    private static final int TEXTURE_WRAP = 33071;
    private static final int FRAMEBUFFER_ATTACH_POINT = 36096;
    private static final int DRAW_ATTACHED_ERR_STATE = 36053;
    /**
     * Starting value of frameRate; HwDecoder is built with frameRate, and startMp4Recording uses
     * it unless it is negative.
     */
    private static final int DEF_FPS = 25;

    private int viewHeight;
    private int glVersion;
    /**
     * Set by onVideoFrame on the first key frame once h264Decoder exists, and cleared by
     * releaseGl; until then no encoded data reaches the software decoder.
     */
    private boolean softDecoderReady = false;
    private boolean recording;
    /**
     * Set in prepareGl and cleared in releaseGl; while false, enqueueFrame and onVideoFrame drop
     * every frame.
     */
    private boolean surfaceReady = false;
    private boolean initialized = false;
    /**
     * While true, drawScene only clears to black. MSG_HIDE_VIDEO sets it and the next incoming
     * frame clears it.
     */
    private boolean showLoading = false;
    /**
     * FBO object ids from prepareFramebuffer; a value above zero means the objects exist and must
     * be deleted before being recreated or on release.
     */
    private int framebufferId;
    private int depthBufferId;
    private final UMEncoder.MediaEncoderListener encoderListener = new EncoderListener(this);
    /** Orthographic projection for the view. */
    private float[] mvpMatrix = new float[16];
    private float zoomLevel = 0.0F;

    private EglCore eglCore;
    private EglWindowSurface windowEgl;
    private Surface decoderSurface;
    private EglWindowSurface recordEgl;
    /** Timestamp of the previous frame. */
    private long lastFrameNanos;
    private long lastFpsNanos;
    private int fpsCounter;
    private int lateFrames;
    private boolean frameDropped;
    private Muxer mMuxer;
    /**
     * True records through Muxer with encoders fed from a GL surface; false writes the received
     * H.264 frames straight into mp4Writer.
     */
    private boolean useGlRecording = true; // recorder type
    /**
     * Taken from each hardware decode result and cleared on a surface change; drawFrame renders
     * nothing while it is false, so a resized surface shows nothing until a new frame has decoded.
     */
    private boolean decoderOutputValid = false;
    private int frameRate = DEF_FPS;
    private int frameWidth = 640;
    private int frameHeight = 480;
    /** RGB output of the software decoder. */
    private ByteBuffer frameBuffer;
    /**
     * Starts true; while set, enqueueFrame drops non-key frames. A lost frame, resetFrameQueue or
     * releaseResources sets it again.
     */
    private boolean waitingIFrame = true;
    private AVFrameLinkedList<AVFrame> frameQueue;
    /** current H.264 hardware decoder */
    private HwDecoder hwDecoder;
    private H264Decoder h264Decoder; // soft-decoder: H264解码
    /** image output */
    private VoutFrame voutFrame;
    /** flat-shaded overlay */
    private GLProgram flatProgram;
    /** shader for soft-decoding video */
    private GLProgram softProgram;
    /** shader for hardwire decoding video */
    private GLProgram h264Program;
    /** transformed by the touch handlers */
    private Sprite videoRenderer;
    private Sprite overlayRenderer;
    private Sprite snapshotRenderer;
    /** Draws the FBO texture. */
    private TextureBlitter textureBlitter;
    /** The FBO's color buffer will be available as this texture ID.  */
    private int textureId;
    /**
     * Texture that drawScene fills with the software-decoded RGB frame and that snapshotRenderer
     * draws.
     */
    private int softTextureId;
    /**
     * Letterbox rectangle, in encoder-surface pixels, that the window image is drawn or blitted
     * into; beginRecording computes it.
     */
    private Rect windowRect;
    private int fps;
    /**
     * Expected interval between frames; the constructor derives fps and lateThresholdNanos from
     * it.
     */
    private long frameBudgetNanos;
    /**
     * If drawFrame runs more than this long after a frame's timestamp, the frame is skipped.
     */
    private long lateThresholdNanos;
    private final float[] texMatrix;
    private int viewWidth;
    /**
     * Set by beginRecording and cleared by finishRecording; the GL render paths call
     * frameAvailableSoon on it after each window draw.
     */
    private VideoEncoder encoderInput;
    private volatile SurfaceHolder surfaceHolder;
    private ActivityHandlerWrapper rendererListener;
    private WeakReference<Context> contextRef;
    private WeakReference<VideoViewExt> viewRef;
    /** Screen size, used for the software decoder. */
    private final int maxDimension;
    private final int minDimension;
    /**
     * Created in run on this thread's Looper and cleared by releaseResources; each post method
     * checks it for null, so posts made before run or after quit are dropped without notice.
     */
    private volatile RenderHandler renderHandler;
    /**
     * Alternation flag: while recording, a frame sent to the encoder sets it and the next frame
     * clears it, so only every other frame is recorded.
     */
    private boolean drawInProgress;
    /**
     * Monitor for started; waitUntilReady waits on it, and run notifies it once the handler and
     * EGL core exist.
     */
    private Object startLock = new Object();
    private boolean started = false;
    private Lock frameLock = new ReentrantLock();
    /**
     * Recording clock. -2 means idle, so tickRecording does nothing; -1 means beginRecording has
     * armed it, so the next tick stores its timestamp as the start; any other value is that start
     * time in nanoseconds.
     */
    private long recordStartNanos = -2L;
    /**
     * Timestamp of the last onVideoRecorderTick, which keeps tick callbacks to at most one per
     * second.
     */
    private long lastTickNanos = 0L;
    private String outputPath;
    private RawFrameSink rawFrameSink;
    private Mp4Box mp4Writer;
    private int frameIndex = 0;
    protected volatile boolean stopped = false;
    private int lastRecordMethod = -1;

    private long creationMillis = System.currentTimeMillis();
    private long creationTimeRef = creationMillis;
    private long creationOffset = creationTimeRef - creationMillis;
    private long lastDeltaNanos = 0L;
    private int lastRotation = -1;
    /**
     * Lets layoutOverlays toggle snapshotRenderer's flip only once; it runs on every surface
     * change, and a second toggle would undo the first.
     */
    private boolean snapshotFlipped = false;

    /**
     * Photo paths from takePhotoTo that wait for the next software-decoded frame. The concurrent
     * queue lets one thread add while another polls, without frameLock.
     */
    private ConcurrentLinkedQueue<String> pendingPhotoPaths = new ConcurrentLinkedQueue<>();

    public VideoRecordThread(Context context, VideoViewExt view, SurfaceHolder holder, ActivityHandlerWrapper listener, long frameBudgetNanos) {
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(view);
        surfaceHolder = holder;
        rendererListener = listener;
        this.frameBudgetNanos = frameBudgetNanos;
        // Worked example: a 40,000,000 ns budget gives a 38,000,000 ns late threshold and fps =
        // 1,000,000,000 / 40,000,000 = 25.
        this.lateThresholdNanos = this.frameBudgetNanos - 2000000L;
        this.fps = Math.round(1000000000L / frameBudgetNanos);
        this.windowRect = new Rect();
        this.texMatrix = new float[16];
        Matrix.setIdentityM(this.texMatrix, 0);
        createRenderers();
        // The real screen size; initDecoder passes its longer and shorter sides to H264Decoder.
        Point p = ViewsUtils.getRealSize(context);
        maxDimension = Math.max(p.x, p.y);
        minDimension = Math.min(p.x, p.y);
    }

    private void createRenderers() {
        // All three sprites share one rectangle Geometry; their programs and textures are supplied
        // later at draw time and in layoutOverlays.
        Geometry geometry = Geometry.gen(GeometryShape.RECTANGLE);
        videoRenderer = new Sprite(geometry);
        overlayRenderer = new Sprite(geometry);
        snapshotRenderer = new Sprite(geometry);
    }

    @Deprecated
    void setRecordMethod(int method) {
        // Only logs; drawFrame reads the view's mSelectedRecordMethod directly on every frame
        // instead.
        AppLog.info("RT: setRecordMethod " + method);
    }

    /**
     * Handles a surface size change.
     */
    private void onSurfaceChanged(int width, int height) {
        // Cleared first so that drawFrame shows nothing until the recreated decoder delivers
        // output at the new size.
        decoderOutputValid = false;
        AppLog.info("surfaceChanged " + width + "x" + height);
        this.viewWidth = width;
        viewHeight = height;
        // HwDecoder is constructed with viewWidth and viewHeight, so the old one is released here
        // and a new one is built at the end.
        if (hwDecoder != null) {
            hwDecoder.release();
            AppLog.debug("release decoder");
            hwDecoder = null;
        }
        // The old FBO objects have the previous surface size; they are deleted before
        // prepareFramebuffer allocates new ones at the new size.
        if (framebufferId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
        }
        prepareFramebuffer(width, viewHeight);
        GLES20.glViewport(0, 0, width, viewHeight);
        // Maps pixel coordinates 0..width and 0..height onto clip space, so the sprites are
        // positioned and scaled in pixels.
        Matrix.orthoM(mvpMatrix, 0, 0, width, 0, viewHeight, -1, 1f);
        layoutOverlays(width, viewHeight, Math.min(width, viewHeight), 1f);
        // decoderSurface exists only after prepareGl; before that, no decoder is created here.
        if (decoderSurface != null) {
            hwDecoder = createDecoder();
        }
    }

    void sendSizeMessage(int msgType, int width, int height) {
        // Runs on the caller's thread and only posts the size, so the GL work happens on the
        // render thread that owns the context.
        if (renderHandler != null) {
            renderHandler.obtainMessage(MSG_SURFACE_CHANGED, width, height).sendToTarget();
        }
    }

    /**
     * Handles MSG_FRAME_AVAILABLE on the render thread. It skips late frames, picks the
     * window-only path or one of three recording paths, and every 120 frames reports the frame
     * rate and lateFrames through rendererListener.
     */
    private void drawFrame(long nanos) {
        if (!decoderOutputValid || viewRef == null) {
            return;
        }
        VideoViewExt view = viewRef.get();
        if (view == null) {
            return;
        }
        int recordMethod = view.mSelectedRecordMethod;
        // Runs before the lateness test, so skipped frames still update lastFrameNanos.
        checkFrameDelta(nanos);

        // With a 40 ms budget the threshold is 38 ms, so a frame handled 39 ms after its timestamp
        // is counted in lateFrames and not drawn. Clearing drawInProgress makes the next drawn
        // frame go to the encoder when recording.
        if (System.nanoTime() - nanos > lateThresholdNanos) {
            drawInProgress = false;
            frameDropped = true;
            lateFrames++;
            return;
        }
        boolean draw;
        // Trace while recording: frame 1 sees drawInProgress false, sets it, and records; frame 2
        // sees true, clears it, and draws only to the window; frame 3 records again.
        if (recording && !drawInProgress) {
            drawInProgress = true;
            // 0: direct rendering, 2: framebuffer blit (GLES 3 only), otherwise FBO
            if (recordMethod == 0) {
                draw = renderDirect(nanos);
            } else if (eglCore.getGlVersion() >= 3 && recordMethod == 2) {
                draw = renderBlit(nanos);
            } else {
                draw = renderFbo(nanos);
            }
        } else {
            drawInProgress = false;
            drawScene();
            draw = windowEgl.swapBuffers();
        }

        frameDropped = false;
        // A failed window swap ends the thread: quitLooper releases decoder and recording state
        // and stops the loop, after which run releases GL.
        if (!draw) {
            AppLog.warn("swapBuffers failed, killing renderer thread");
            quitLooper();
            return;
        }

        // Performance monitoring code below.
        if (lastFpsNanos != 0) {
            fpsCounter++;
            if (fpsCounter != 120) {
                return;
            }
            // Update the statistics every 120 frames.
            final long fpsElapsed = nanos - lastFpsNanos;
            if (rendererListener != null) {
                // 120 frames times 1e9 ns times 1000, divided by elapsed ns, gives frames per
                // second in thousandths: 120 frames over 4.8e9 ns give 25000, that is 25 fps.
                rendererListener.sendFpsUpdate((int) (120000000000000L / fpsElapsed), lateFrames);
            }
        }
        // Reached on the first frame and after each 120-frame report, which starts a new measuring
        // window.
        lastFpsNanos = nanos;
        fpsCounter = 0;
    }

    /**
     * 把{@link VoutFrame}转为{@link Bitmap}存储为{@code File}
     */
    private static void storeFrameSafely(Context mContext, VoutFrame vframe, String filePath, OnTakePhotoCallback listener, boolean last) {
        // Any exception from conversion or storage is only logged here; the listener hears only
        // what storeBitmap reports itself.
        try {
            storeVideoFrame(mContext, vframe, new File(filePath), listener, last);
        } catch (Exception e) {
            AppLog.error("err: " + e);
        }
    }

    /**
     * Queues an incoming frame, waiting for the first I-frame after a loss.
     *
     * @param frame
     */
    void enqueueFrame(AVFrame frame) {
        if (!this.surfaceReady) {
            return;
        }
        showLoading = false;
        // Trace: while waiting, a P-frame is dropped; a key frame clears the wait and empties or
        // creates the queue before being queued itself.
        if (waitingIFrame) {
            if (frame.isKeyFrame()) {
                waitingIFrame = false;
                AppLog.warn("video first iframe ready !!!, stop loading UI here");
                if (frameQueue == null) {
                    frameQueue = new AVFrameLinkedList<AVFrame>(MAX_FRAME_QUEUE_SIZE);
                } else {
                    frameQueue.clear();
                }
            } else {
                AppLog.warn("wait for first H264 I-Frame");
                return;
            }
        }

        // Checked after the key-frame test, so a lost key frame re-arms the wait and is not
        // queued.
        if (frame.lost) {
            waitingIFrame = true;
            AppLog.warn("one video frame lost !!!, start loading UI here");
            return;
        }

        // frameQueue cannot be null here: waitingIFrame is true whenever the queue is null, and it
        // is cleared only after the queue exists.
        frameQueue.add(frame);
    }

    /**
     * Handles an incoming encoded video frame.
     *
     * @param data          编码
     * @param length        编码的大小
     * @param keyFrame      编码的帧类型，I或P
     */
    @Deprecated
    final void onVideoFrame(byte[] data, int length, boolean keyFrame, int time, int resolution, int readByteCount) {
        if (!this.surfaceReady) {
            return;
        }
        showLoading = false;

        // Defaults to software decoding when the view is gone.
        boolean softEnabled = true;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                softEnabled = videoView.mIsSoftDecoderEnabled;
            }
        }
        if (softEnabled) {
            // check if soft-decoder is ready
            if (keyFrame && !softDecoderReady && h264Decoder != null) {
                voutFrame = new VoutFrame();
                softDecoderReady = true;
            }
            if (softDecoderReady) {
                // With GL recording off, the encoded bytes go straight to the MP4 writer; in the
                // software branch this starts only once the decoder has seen a key frame.
                if (!useGlRecording) {
                    if (mp4Writer != null) {
                        mp4Writer.writeVideoFrame(data, keyFrame);
                    }
                }
                decodeSoftFrame(data, length, resolution, readByteCount);
            }
        } else if (!useGlRecording && mp4Writer != null) {
            mp4Writer.writeVideoFrame(data, keyFrame);
        }
        if (hwDecoder == null) {
            return;
        }
        // The hardware decoder also runs when software decoding is on; its result decides whether
        // drawFrame renders.
        decoderOutputValid = hwDecoder.decodeFrame(data, length, resolution, readByteCount);
    }

    /**
     * Changes the scale factor.
     */
    boolean setTouchScale(float scale) {
        if (videoRenderer != null) {
            // Always reports success, even when no renderer exists yet.
            videoRenderer.setTouchScale(scale);
        }
        return true;
    }

    /**
     * Changes the position of the drawn elements.
     */
    boolean translateBy(float x, float y) {
        // With no renderer yet, reports success without moving anything.
        if (videoRenderer == null) {
            return true;
        }
        return videoRenderer.setTranslateXY(x, y);
    }

    /**
     * 截图
     *
     * @param outputFilePath
     */
    boolean takePhotoTo(String outputFilePath) {
        if (TextUtils.isEmpty(outputFilePath)) {
            throw new IllegalArgumentException("Output file path can't be null or empty!");
        }
        if (!outputFilePath.endsWith(".jpg") && !outputFilePath.endsWith(".png")) {
            throw new IllegalArgumentException("Output file path should be end of \".jpg\" or \".png\"!");
        }
        // The path must contain '/': with none, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        final String dir = outputFilePath.substring(0, outputFilePath.lastIndexOf('/'));
        File mkdir = new File(dir);
        if (mkdir.exists() && !mkdir.isDirectory()) {
            throw new IllegalArgumentException(String.format("%s is not an dir(file exists)!", dir));
        }
        if (!mkdir.exists() && !mkdir.mkdirs()) {
            throw new IllegalArgumentException(String.format("Cannot make dirs: %s!", dir));
        }
        // Below 10 MiB free, the listener gets failure code -1 and nothing is queued.
        if (getFreeSizeMb(dir) < 10) {
            OnTakePhotoCallback listener = null;
            if (viewRef != null) {
                VideoViewExt videoView = viewRef.get();
                if (videoView != null) {
                    listener = videoView.mTakePhotoCallback;
                }
            }
            if (listener != null) {
                listener.onTakePhotoFailed(outputFilePath, -1);
            } else {
                AppLog.error("onTakePhotoCallback == null");
            }
            return false;
        }
        AppLog.debug("outputFilePath: enqueue: " + outputFilePath);
        // Only queues the path; decodeSoftFrame takes the next software-decoded frame and writes
        // it.
        return pendingPhotoPaths.add(outputFilePath);
    }

    /**
     * Same path checks as takePhotoTo. Low space is reported through finishRecording with
     * VIDEOREC_ERR_NO_MORE_SPACE_ON_START (-1) instead of starting.
     */
    private boolean startVideoRecording(String outputFilePath, boolean needAudio) {
        if (TextUtils.isEmpty(outputFilePath)) {
            throw new IllegalArgumentException("Output file path can't be null or empty!");
        }
        if (!outputFilePath.endsWith(".mp4")) {
            throw new IllegalArgumentException("Output file path should be end of \".mp4\"!");
        }
        final String dir = outputFilePath.substring(0, outputFilePath.lastIndexOf('/'));
        File mkdir = new File(dir);
        if (mkdir.exists() && !mkdir.isDirectory()) {
            throw new IllegalArgumentException(String.format("%s is not an dir(file exists)!", dir));
        }
        if (!mkdir.exists() && !mkdir.mkdirs()) {
            throw new IllegalArgumentException(String.format("Cannot make dirs: %s!", dir));
        }
        // Same 10 MiB threshold as photos; finishRecording tells the listener, and recording never
        // starts.
        if (getFreeSizeMb(dir) < 10) {
            finishRecording(/* stopped */ false, OnVideoRecorderCallback.VIDEOREC_ERR_NO_MORE_SPACE_ON_START);
            return false;
        }
        startRecording(outputFilePath, needAudio);
        // Non-GL recording always reports success. GL recording succeeds only if mMuxer survived
        // startRecording, because an IOException there goes through finishRecording, which sets
        // mMuxer to null.
        return !useGlRecording || mMuxer != null;
    }

    /**
     * Error codes passed here: 0 for a normal stop, -1 for low space at the start, -2 for low
     * space while recording, -3 for a ratio change, -4 for release. The listener is told before
     * the muxer or MP4 writer is stopped. recordStartNanos goes back to -2 so ticks stop, and the
     * thread and the view both leave the recording state, so that an interruption is reported once
     * and the next toggle starts a new recording. Always returns true.
     */
    private boolean finishRecording(boolean stopped, int error) {
        recordStartNanos = -2;
        recording = false;
        OnVideoRecorderCallback listener = null;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                listener = videoView.mOnVideoRecorderCallback;
                if (videoView.mRecordingEnabled) {
                    videoView.mRecordingEnabled = false;
                    videoView.updateControls();
                }
            }
        }
        if (listener != null) {
            if (stopped) {
                listener.onVideoRecorderStop(outputPath);
            } else {
                listener.onVideoRecorderIntterupted(error);
            }
        }
        stopRecordingSession();
        // Clearing encoderInput stops the frameAvailableSoon calls in the render paths. recordEgl
        // exists only in GL mode, since only beginRecording with an encoder creates it.
        encoderInput = null;
        if (useGlRecording && recordEgl != null) {
            recordEgl.release();
            recordEgl = null;
        }
        return true;
    }

    /** Asks the render thread to set up GL on the holder's surface. */
    final void requestStart() {
        if (renderHandler != null) {
            // Handled by initFromSurface, which creates the window EGL surface, the programs and
            // the software decoder.
            renderHandler.sendEmptyMessage(MSG_SET_HW_DEC_CALLBACK);
        }
    }

    /**
     * Interrupts recording and notifies the decoder when the video ratio changes.
     *
     * @param last 上一比例
     * @param current 当前比例
     */
    void onRatioChanged(VideoRatio last, VideoRatio current) {
        // The GL encoder was sized from the old ratio in startRecording, so any change ends
        // recording with -3 before the hardware decoder is told.
        if (current != last) {
            AppLog.debug("video-ratio-changed" + last + "=>" + current);
            finishRecording(false, -3);
            if (hwDecoder != null) {
                hwDecoder.onRatioChanged(last, current);
            }
        }
    }

    final void postTimestamp(long timeStampNanos) {
        if (renderHandler != null) {
            // Message arguments are ints, so the 64-bit timestamp is split: 0x180000000 becomes
            // arg1 = 1 and arg2 = 0x80000000, which is negative as an int. handleMessage joins the
            // halves again.
            renderHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                    (int) (timeStampNanos >> 32), (int) timeStampNanos).sendToTarget();
        }
    }

    @Deprecated
    private void postRecordMethod(int decMethod) {
        if (renderHandler != null) {
            // Handled by setRecordMethod, which only logs.
            renderHandler.obtainMessage(MSG_SET_RECORD_METHOD, decMethod, 0).sendToTarget();
        }
    }

    void setActivityCallback(VideoViewExt.ActivityHandlerCallback activityCallback) {
        if (rendererListener != null) {
            rendererListener.setActivityHandlerCallback(activityCallback);
        }
    }

    /**
     * Sets up anything that depends on the window size.  You should have the GL context
     * current before calling.
     * <p>
     * Creates a framebuffer object (FBO), sets the size, creates texture and depth buffers,
     * and configures them.
     */
    private void prepareFramebuffer(int width, int height) {
        AppLog.info(String.format("size=%dx%d", width, height));
        AppLog.debug("Create a texture object and bind it. This will be the color buffer.");
        GlUtil.checkGlError("prepareFramebuffer start");
        // One-element array reused to receive each generated id in turn.
        int[] values = new int[1];
        GLES20.glGenTextures(1, values, 0);
        GlUtil.checkGlError("glGenTextures");
        textureId = values[0];
        GLES20.glBindTexture(TEXTURE_BUFF_ID, textureId);
        GlUtil.checkGlError("glBindTexture " + textureId);
        AppLog.debug("Create texture storage.");
        // Null pixel data allocates the texture's storage at the surface size without filling it.
        GLES20.glTexImage2D(TEXTURE_BUFF_ID, 0, TEXTURE_FMT, width, height, 0,
                TEXTURE_FMT, GLES20.GL_UNSIGNED_BYTE, null);
        AppLog.debug("Set parameters. We're probably using non-power-of-two dimensions, so some values may not be available for use.");
        GLES20.glTexParameterf(TEXTURE_BUFF_ID, TEXTURE_PARAM_NAME, TEXTURE_PARAM_VAL);
        GLES20.glTexParameterf(TEXTURE_BUFF_ID, TEXTURE_PARAM_NAME_MAG, TEXTURE_PARAM_VAL_MAG);
        GLES20.glTexParameteri(TEXTURE_BUFF_ID, TEXTURE_PARAM_WRAP_S, TEXTURE_WRAP);
        GLES20.glTexParameteri(TEXTURE_BUFF_ID, TEXTURE_PARAM_WRAP_T, TEXTURE_WRAP);
        GlUtil.checkGlError("glTexParameter");
        AppLog.debug("Create framebuffer object and bind it.");
        GLES20.glGenFramebuffers(1, values, 0);
        GlUtil.checkGlError("glGenFramebuffers");
        framebufferId = values[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GlUtil.checkGlError("glBindFramebuffer " + framebufferId);
        AppLog.debug("Create a depth buffer and bind it.");
        GLES20.glGenRenderbuffers(1, values, 0);
        GlUtil.checkGlError("glGenRenderbuffers");
        depthBufferId = values[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
        GlUtil.checkGlError("glBindRenderbuffer " + depthBufferId);
        AppLog.debug("Allocate storage for the depth buffer.");
        // Depth storage matches the color texture's size; attachments of different sizes would
        // leave the framebuffer incomplete.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GlUtil.checkGlError("glRenderbufferStorage");
        AppLog.debug("Attach the depth buffer and the texture (color buffer) to the framebuffer object.");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, FRAMEBUFFER_ATTACH_POINT,
                GLES20.GL_RENDERBUFFER, depthBufferId);
        GlUtil.checkGlError("glFramebufferRenderbuffer");
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                TEXTURE_BUFF_ID, textureId, 0);
        GlUtil.checkGlError("glFramebufferTexture2D");
        AppLog.debug("See if GLES is happy with all this.");
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Any status other than DRAW_ATTACHED_ERR_STATE throws a RuntimeException on the render
        // thread, which ends the thread.
        if (status != DRAW_ATTACHED_ERR_STATE) {
            AppLog.error("Framebuffer not complete, status=" + status);
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }
        AppLog.debug("Switch back to the default framebuffer.");
        // Rebinding 0 sends later draws to the window surface again; renderFbo binds the FBO only
        // around its scene draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("prepareFramebuffer done");
    }

    /**
     * Logs a warning when the gap to the previous frame exceeds one second.
     */
    private void checkFrameDelta(long nanos) {
        if (lastFrameNanos != 0) {
            final long diff = nanos - lastFrameNanos;
            // For example, a 1.5e9 ns gap logs "1.5 sec"; the check only logs and never skips the
            // frame.
            if (diff > 1000000000L) {
                AppLog.info("Time delta too large: " + diff / 1E9 + " sec");
            }
        }
        lastFrameNanos = nanos;
    }

    private void startMp4Recording(String outputFilePath, boolean audio) {
        VideoRatio ratio = VideoRatio.VR_1280x720;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                ratio = videoView.mRatio;
            }
        }
        // A negative frameRate falls back to 15.
        int fps = frameRate < 0 ? 15 : frameRate;
        // A writer left from an earlier session is released before being replaced, so its file is
        // closed.
        if (mp4Writer != null) {
            mp4Writer.release();
        }
        mp4Writer = new Mp4Box(outputFilePath, audio, (int) ratio.WIDTH, (int) ratio.HEIGHT, fps, 32000);
        // Passing a null encoder means no recordEgl or windowRect are set up; beginRecording still
        // notifies the listener and arms the recording clock.
        beginRecording(null);
    }

    /**
     * @param start          {@code true} for start recording, or {@code false} for stop
     * @param outputFilePath
     */
    private boolean setRecording(boolean start, String outputFilePath, boolean taptof) {
        // A repeated start or stop is ignored and returns false, so toggling twice in a row has no
        // extra effect.
        if (start == recording) {
            AppLog.warn("recording already " + (start ? "started" : "stop"));
            return false;
        }
        final boolean ok;
        if (start) {
            ok = startVideoRecording(outputFilePath, taptof);
            if (ok) {
                outputPath = outputFilePath;
                recording = true;
            }
        } else {
            // Captured before outputPath is cleared, so the finished file can still be exported.
            final String path = outputPath;
            ok = finishRecording(true, 0);
            outputPath = null;
            // The MP4 writer's file is complete once finishRecording has released it; the muxer's
            // only when its encoders have drained, which EncoderListener.onStopped reports.
            if (!useGlRecording) {
                exportRecording(path);
            }
        }
        return ok;
    }

    /** Hands a finished recording to the gallery; skipped once the context is gone. */
    void exportRecording(String path) {
        // Reads the field once, so the null check and get() act on the same reference even if
        // releaseGl clears it.
        WeakReference<Context> contextHolder = contextRef;
        scanFile(contextHolder == null ? null : contextHolder.get(), new File(path));
    }

    void setGlRecording(boolean on) {
        useGlRecording = on;
    }

    void updateFrameRate(int oldRate, int newRate) {
        frameRate = newRate;
        // HwDecoder is built with the frame rate, so a change replaces it; an unchanged rate keeps
        // the current decoder.
        if (newRate != oldRate && hwDecoder != null) {
            hwDecoder.release();
            AppLog.debug("release decoder");
            if (decoderSurface != null) {
                hwDecoder = createDecoder();
            }
        }
    }

    private void tickRecording(long nanos) {
        // Checked on every tick. Below 10 MiB, recording ends with -2, which sets recordStartNanos
        // to -2, so the checks below then return.
        if (getFreeSizeMb(outputPath) < 10) {
            finishRecording(false, -2);
        }

        if (recordStartNanos == -1) {
            recordStartNanos = nanos;
            lastTickNanos = nanos;
            return;
        } else if (recordStartNanos == -2) {
            return;
        }
        OnVideoRecorderCallback listener = null;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                listener = videoView.mOnVideoRecorderCallback;
            }
        }
        // Example: start at 0, last tick at 2.0e9, now 3.1e9 gives a tick of 1.1e9, which is at
        // least 1e9, so the listener gets 3 seconds and lastTickNanos becomes 3.1e9. Without a
        // listener, lastTickNanos stays put.
        final long tick = (nanos - lastTickNanos);
        if (tick >= 1000000000L && listener != null) {
            final long delta = nanos - recordStartNanos;
            lastTickNanos = nanos;
            listener.onVideoRecorderTick(delta / 1000000000L);
        }
    }

    /**
     * 开始录制，需要根据{@link VideoRatio}配置
     *
     * @param outputFilePath
     * @param needAudio
     */
    private void startRecording(String outputFilePath, boolean needAudio) {
        AppLog.verbose("startRecording:");
        if (!useGlRecording) {
            startMp4Recording(outputFilePath, needAudio);
            return;
        }
        final String output = outputFilePath;
        try {
            // One Muxer per output file; the encoders are built with it and with encoderListener,
            // and are not kept in fields here.
            mMuxer = new Muxer(output);
            // 视频
            VideoRatio ratio = VideoRatio.VR_1280x720;
            if (viewRef != null) {
                VideoViewExt videoView = viewRef.get();
                if (videoView != null) {
                    ratio = videoView.mRatio;
                }
            }
            // The encoder frame rate is 8 for VR_1280x720 and 15 for any other ratio.
            int frameRate = ratio == VideoRatio.VR_1280x720 ? 8 : 15;
            new VideoEncoder(mMuxer, encoderListener, (int) ratio.WIDTH, (int) ratio.HEIGHT, frameRate);
            if (needAudio) { // 音频
                new AudioEncoder(mMuxer, encoderListener);
            }
            // prepare must come before startRecording on the Muxer.
            mMuxer.prepare();
            mMuxer.startRecording();
        } catch (IOException e) {
            // A failed setup is reported as interrupted with VIDEOREC_ERR_NOT_READY, and
            // finishRecording clears mMuxer.
            AppLog.error("startCapture:", e);
            finishRecording(false, OnVideoRecorderCallback.VIDEOREC_ERR_NOT_READY);
        }
    }

    /**
     * Draws the scene to the window, then again to the encoder surface.
     */
    private boolean renderDirect(long nanos) {
        drawScene();
        boolean swapResult = windowEgl.swapBuffers();

        if (useGlRecording && encoderInput != null) {
            encoderInput.frameAvailableSoon();
        }
        // Timestamps the recording after the window swap, whichever render path is used.
        tickRecording(nanos);

        // send current frame to recorder
        if (recordEgl != null) {
            recordEgl.makeCurrent();
        }

        // The clear runs before the scissor is enabled, so the whole encoder frame outside
        // windowRect is black.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(windowRect.left, windowRect.top, windowRect.width(), windowRect.height());
        // Limits the second draw to the letterbox rectangle in the encoder surface.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(windowRect.left, windowRect.top, windowRect.width(), windowRect.height());

        drawScene();

        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        if (recordEgl != null) {
            // The encoder frame carries the same timestamp that drawFrame received.
            recordEgl.setPresentationTime(nanos);
            recordEgl.swapBuffers();
        }

        // Restores the full-window viewport that the encoder draw replaced, before switching back
        // to the window surface.
        GLES20.glViewport(0, 0, windowEgl.getWidth(), windowEgl.getHeight());
        windowEgl.makeCurrent();
        return swapResult;
    }

    private void initDecoder() {
        if (rendererListener != null) {
            // glVersion was set at the end of prepareGl, which initFromSurface runs first.
            rendererListener.sendGlesVersion(glVersion);
        }
        VideoViewExt view = viewRef.get();
        // The blit record method uses GLES30 calls, so the view only offers it on a GLES 3
        // context.
        if (view != null && glVersion >= 3) {
            view.setBlitFramebufferAllowed(true);
            view.updateControls();
        }

        // An earlier software decoder is released before a new one is created for the screen size.
        if (h264Decoder != null) {
            h264Decoder.release();
        }
        h264Decoder = new H264Decoder(maxDimension, minDimension);
        // The queue starts empty and waits for a key frame again.
        resetFrameQueue();
    }

    /**
     * Performs GL blit (blitFramebuffer) rendering.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean renderBlit(long nanos) {
        drawScene();
        if (useGlRecording && encoderInput != null) {
            encoderInput.frameAvailableSoon();
        }

        tickRecording(nanos);

        // 将窗口画面Blit至录制Surface
        if (recordEgl != null) {
            // The window surface is the read side and the encoder surface the draw side, so the
            // blit copies window pixels into the encoder frame.
            recordEgl.makeCurrentReadFrom(windowEgl); // use windowEgl as EGL_READ, recordEgl as EGL_DRAW
        }

        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // glBlitFramebuffer uses units of pixels, not a fraction of the display.
        GlUtil.checkGlError("before glBlitFramebuffer");
        AppLog.verbose(String.format("glBlitFramebuffer: 0,0,%d,%d  %d,%d,%d,%d  COLOR_BUFFER GL_NEAREST",
                windowEgl.getWidth(), windowEgl.getHeight(),
                windowRect.left, windowRect.top, windowRect.right, windowRect.bottom));
        // Copies the whole window back buffer, scaled with nearest filtering, into windowRect; the
        // window is swapped only afterwards, so the source still holds this frame.
        GLES30.glBlitFramebuffer(
                /* srcX0 */ 0, /* srcY0 */ 0,
                /* srcX1 */ windowEgl.getWidth(), /* srcY1 */ windowEgl.getHeight(),
                /* dstX0 */ windowRect.left, /* dstY0 */ windowRect.top,
                /* dstX1 */ windowRect.right, /* dstY1 */ windowRect.bottom,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        int err = GLES30.glGetError();
        // A blit error is only logged; the encoder frame is still submitted.
        if (err != 0) {
            AppLog.warn("ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(err));
        }

        if (recordEgl != null) {
            recordEgl.setPresentationTime(nanos);
            recordEgl.swapBuffers();
        }

        // The window context must be current again before its swap.
        windowEgl.makeCurrent();

        return windowEgl.swapBuffers();
    }

    private GLProgram selectProgram() {
        switch (-1) {
            case 0: // soft-decoder
                return softProgram;
            case 1: // hardware-decoder
                return h264Program;
            default:
                return null;
        }
    }

    /**
     * Performs GL rendering to a FBO texture, then draws to both the SurfaceView surface
     * and the video encoder surface.
     * <p>
     * This version uses GLES20.glViewport() to adjust the size of the output.
     */
    private boolean renderFbo(long nanos) {
        // Bind the FBO and draw the scene.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GlUtil.checkGlError("glBindFramebuffer");
        // The scene is drawn once into the FBO texture, and both the window and the encoder
        // receive that texture.
        drawScene();
        // Rebind the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("glBindFramebuffer");
        // Fills the window with the FBO texture at full-window size.
        textureBlitter.drawFrame(textureId, texMatrix);
        boolean swapResult = windowEgl.swapBuffers();
        if (useGlRecording && encoderInput != null) {
            encoderInput.frameAvailableSoon();
        }
        tickRecording(nanos);
        // Blit the frame buffer texture to the video encoder's surface.
        if (recordEgl != null) {
            recordEgl.makeCurrent();
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The same texture is drawn scaled into the letterbox rectangle of the encoder surface.
        GLES20.glViewport(windowRect.left, windowRect.top, windowRect.width(), windowRect.height());
        // 用FBO纹理绘制
        textureBlitter.drawFrame(textureId, texMatrix);
        if (recordEgl != null) {
            recordEgl.setPresentationTime(nanos);
            recordEgl.swapBuffers();
        }
        // Restores the full-window viewport before switching back.
        GLES20.glViewport(0, 0, windowEgl.getWidth(), windowEgl.getHeight());
        windowEgl.makeCurrent();
        return swapResult;
    }

    private HwDecoder createDecoder() {
        if (decoderSurface == null) {
            return null;
        }
        AppLog.debug("create decoder");
        // The decoder is bound to the view, surface, program, frame rate and view size, so
        // changing any of these means building a new decoder, as onSurfaceChanged and
        // updateFrameRate do.
        return new HwDecoder(viewRef.get(), decoderSurface,
                selectProgram(),
                frameRate, viewWidth, viewHeight);
    }

    /**
     * 绘制场景
     */
    private void drawScene() {
        GlUtil.checkGlError("draw start");
        // While loading, only a black clear is drawn and no sprite.
        if (showLoading) {
            GLES20.glClearColor(0.0f, 0.0f, 0, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }

        GLES20.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        boolean dec = false;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                dec = videoView.mIsSoftDecSurfaceVisible;
            }
        }
        boolean softDec = dec;
        // The view decides per frame whether the software-decoded image or the hardware-decoded
        // image is shown.
        if (softDec) {
            if (frameBuffer != null) {
                // Before the first software decode, frameBuffer is null and the texture keeps the
                // test image it was created with.
                GlUtil.updateImageTexture(softTextureId, frameBuffer, frameWidth, frameHeight, GLES20.GL_RGB);
            }
            snapshotRenderer.draw(softProgram, mvpMatrix);
            // Collapses the hardware sprite to zero size; it stays collapsed until layoutOverlays
            // sets its scale again on the next surface change.
            videoRenderer.setScale(0, 0);
        } else {
            videoRenderer.draw(h264Program, mvpMatrix);
        }
        // The overlay is drawn last, so it lies on top of either video sprite.
        overlayRenderer.draw(flatProgram, mvpMatrix);
        GlUtil.checkGlError("draw done");
    }

    @Override
    public void onSnapshotPrepared(SnapshotResult result) {
        AppLog.debug("===================", result.file);
    }

    @Override
    public void onSnapshotDone(SnapshotResult result) {
        AppLog.debug("===================", result.lastSence, result.file);
        // Without a live context, the snapshot is not exported and no callback runs.
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                if (result == null) {
                    return;
                }
                OnTakePhotoCallback listener = null;
                if (viewRef != null) {
                    VideoViewExt videoView = viewRef.get();
                    if (videoView != null) {
                        listener = videoView.mTakePhotoCallback;
                    }
                }
                GalleryExporter.exportToGallery(context, listener, result.file.getAbsolutePath());
            }
        }
    }

    private void decodeSoftFrame(byte[] data, int readByteCount, int time, int resolution) {
        // Serializes decoding and the writes to frameBuffer and voutFrame.
        frameLock.lock();
        try {
            // Decodes into voutFrame; the returned length is only logged.
            final int len = h264Decoder.decode(data, readByteCount, voutFrame);
            OnTakePhotoCallback listener = null;
            // The first frame gets a buffer of fixed size; a later frame bigger than its limit
            // replaces it with a buffer of exactly readByteCount bytes.
            if (frameBuffer == null) {
                frameBuffer = ByteBuffer.allocateDirect(3686400);
            } else if (readByteCount > frameBuffer.limit()) {
                frameBuffer.clear();
                frameBuffer = null;
                frameBuffer = ByteBuffer.allocateDirect(readByteCount);
            }

            // Writes from the current position; the position(0) that follows leaves the buffer
            // rewound, so each frame overwrites the previous one and drawScene uploads from the
            // start.
            frameBuffer.put(voutFrame.data, 0, readByteCount);
            frameBuffer.position(0);
            // The new decoded size is used by drawScene's texture upload from the next draw on.
            if (frameWidth != voutFrame.resolution[0] || frameHeight != voutFrame.resolution[1]) {
                AppLog.error("video-size: ", frameWidth, frameHeight, "=>", voutFrame.resolution[0], voutFrame.resolution[1]);
                frameWidth = voutFrame.resolution[0];
                frameHeight = voutFrame.resolution[1];
            }
            final int len2 = voutFrame.data == null ? 0 : voutFrame.data.length;
            // At most one queued photo path is handled per decoded frame.
            if (pendingPhotoPaths.size() != 0) {
                final String filePath = pendingPhotoPaths.poll();
                if (filePath != null) {
                    AppLog.debug("outputFilePath: dequeue: " + filePath);
                    if (viewRef != null) {
                        VideoViewExt videoView = viewRef.get();
                        if (videoView != null) {
                            String lastSence = videoView.mLastSenceFilePath;
                            listener = videoView.mTakePhotoCallback;
                        }
                    }
                    if (contextRef != null) {
                        Context context = contextRef.get();
                        if (context != null) {
                            AppLog.debug(String.format("exec snap: %d=>%d(decoded), ret=%d", readByteCount, len2, len));
                            if (voutFrame.data != null) {
                                storeFrameSafely(context, voutFrame, filePath, listener, false);
                            }
                            // Returning inside the try still runs the finally, so the lock is
                            // always released.
                            return;
                        }
                    }
                    if (listener != null) {
                        // With no context left, the photo is reported failed with -3.
                        listener.onTakePhotoFailed(filePath, -3);
                    }
                    AppLog.error("context null....");
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        } finally {
            frameLock.unlock();
        }
    }

    final void postShowLoading() {
        if (renderHandler != null) {
            // Handled by showLoadingState.
            renderHandler.sendEmptyMessage(MSG_HIDE_VIDEO);
        }
    }

    private void showLoadingState() {
        showLoading = true;
        // Queued frames are dropped so that playback after loading starts from fresh data.
        if (frameQueue != null) {
            frameQueue.clear();
        }
    }

    /**
     * 释放解码器、GL资源和引用
     */
    private void releaseGl() {
        // no more frame data available
        surfaceReady = false;
        // surfaceReady goes false first, so that frame input stops before the decoders and
        // surfaces are released.
        softDecoderReady = false;
        voutFrame = null;
        if (h264Decoder != null) {
            h264Decoder.release();
        }
        // Clearing both references makes later callbacks and snapshot code find no context or
        // view.
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }
        if (windowEgl != null) {
            windowEgl.release();
            windowEgl = null;
        }
        if (flatProgram != null) {
            flatProgram.release();
            flatProgram = null;
        }
        if (softProgram != null) {
            softProgram.release();
            softProgram = null;
        }
        if (h264Program != null) {
            h264Program.release();
            h264Program = null;
        }
        // release FBO texture, framebuffer and depth buffer
        int[] values = new int[1];
        // Each id is reset to -1 after deletion, so repeated release calls delete nothing twice.
        if (textureId > 0) {
            values[0] = textureId;
            GLES20.glDeleteTextures(1, values, 0);
            textureId = -1;
        }
        if (framebufferId > 0) {
            values[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, values, 0);
            framebufferId = -1;
        }
        if (depthBufferId > 0) {
            values[0] = depthBufferId;
            GLES20.glDeleteRenderbuffers(1, values, 0);
            depthBufferId = -1;
        }
        if (textureBlitter != null) {
            textureBlitter.release(false);
            textureBlitter = null;
        }
        if (snapshotRenderer != null) {
            snapshotRenderer.release();
        }
        if (videoRenderer != null) {
            videoRenderer.release();
            videoRenderer = null;
        }
        // The context is detached here, before run releases eglCore.
        eglCore.makeNothingCurrent();
    }

    final boolean isGlRecording() {
        return useGlRecording;
    }

    private void releaseResources() {
        if (hwDecoder != null) {
            hwDecoder.release();
            hwDecoder = null;
            AppLog.debug("release decoder");
        }
        // Reports code -4 to the recorder listener and stops the muxer or MP4 writer.
        finishRecording(false, -4);
        outputPath = null;
        if (renderHandler != null) {
            AppLog.debug("release render handler");
            // Removes any queued messages, so no frame is drawn after the release.
            renderHandler.removeCallbacksAndMessages(null);
            renderHandler = null;
        }
        if (frameQueue != null) {
            AppLog.debug("clear frame list");
            frameQueue.clear();
            frameQueue = null;
        }

        // After a restart, the first frame accepted must again be a key frame.
        waitingIFrame = true;
    }

    private void stopRecordingSession() {
        // The MP4 path has no encoders to drain, so releasing the writer ends it; the GL path
        // stops the Muxer.
        if (!useGlRecording) {
            releaseMp4();
            return;
        }
        AppLog.verbose("stopRecording:mMuxer=" + mMuxer);
        if (mMuxer != null) {
            mMuxer.stopRecording();
            mMuxer = null;
        }
    }

    private void releaseMp4() {
        if (mp4Writer != null) {
            mp4Writer.release();
            mp4Writer = null;
        }
    }

    /** Quits the render thread and waits for it to end. */
    final void stopAndJoin() throws InterruptedException {
        if (renderHandler != null) {
            // Blocks the caller until run has returned, GL release included; calling this on the
            // render thread itself would wait forever.
            renderHandler.sendEmptyMessage(MSG_QUIT);
            join();
        }
    }

    final void catchLastSence() {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }
        String lastSence = null;
        OnTakePhotoCallback listener = null;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                // Falls back to the view's context when the stored context is gone.
                if (context == null) {
                    context = videoView.getContext();
                }
                lastSence = videoView.mLastSenceFilePath;
                listener = videoView.mTakePhotoCallback;
            }
        }
        AppLog.debug("catchLastSence: " + lastSence);
        if (lastSence != null) {
            // Saves the last software-decoded voutFrame with last = true, so success is reported
            // through onTakePhotoLastSence; a null voutFrame saves nothing.
            storeFrameSafely(context, voutFrame, lastSence, listener, true);
        }
    }

    private void quitLooper() {
        // Releases decoder, recording and queue first; Looper.loop in run then returns and run
        // releases GL.
        releaseResources();
        AppLog.error("Looper.myLooper().quit() <<");
        Looper.myLooper().quit();
        AppLog.error("Looper.myLooper().quit() >>");
    }

    /**
     * 上下翻转
     */
    final void flipViewport() {
        if (videoRenderer != null) {
            videoRenderer.toggleViewPortFlip();
        }
    }

    /**
     * 镜像：左右翻转
     */
    final void mirrorViewport() {
        if (videoRenderer != null) {
            videoRenderer.toggleViewPortMirror();
        }
    }

    final boolean moveDown() {
        if (videoRenderer == null) {
            return false;
        }
        return videoRenderer.transDown();
    }

    final boolean moveUp() {
        if (videoRenderer == null) {
            return false;
        }
        return videoRenderer.transUp();
    }

    public static Bitmap rgbToArgb(byte[] out, int[] res) {
        try {
            final int len = out.length;
            // Three RGB bytes per pixel: out.length / 3 pixels, which must cover res[0] * res[1].
            int[] argb = new int[(len) / 3];
            final int alpha = 0xFF000000;
            for (int i = 0, j = 0; i < len; i += 3, j++) {
                // Java bytes are signed, so each shift is masked: byte -1 shifted by 16 gives
                // 0xFFFF0000, masked to 0x00FF0000. Bytes 0x10, 0x20, 0x30 become 0xFF102030.
                argb[j] = alpha | ((((int) out[i]) << 16) & 0x00FF0000)
                        | ((((int) out[i + 1]) << 8) & 0x0000FF00)
                        | ((int) out[i + 2] & 0xFF);
            }
            AppLog.debug("out.len=" + len, "res.len=" + res.length, "res=" + res[0] + "x" + res[1],
                    "size1=" + (len / 3), "size2=" + (res[0] * res[1]));
            return Bitmap.createBitmap(argb, res[0], res[1], Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            AppLog.error(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            AppLog.error(e);
        }
        return null;
    }

    final boolean moveLeft() {
        if (videoRenderer == null) {
            return false;
        }
        return videoRenderer.transLeft();
    }

    /**
     * 在主线程通知系统扫描文件
     *
     * @param context
     * @param file
     */
    public static void scanFile(Context context, File file) {
        if (context == null) {
            return;
        }
        // Posts to the main looper, so the scan is requested on the main thread whatever thread
        // calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MediaScanRunnable(context, file));
    }

    public static void storeBitmap(Bitmap bmp, File file, OnTakePhotoCallback listener, boolean last) {
        boolean ok;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always writes JPEG at quality 100, whatever the file extension.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bmp.recycle();
            ok = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ok = false;
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            ok = false;
        }
        // On success, last selects onTakePhotoLastSence instead of onTakePhotoDone; on failure,
        // code -4 is reported.
        if (listener != null) {
            if (ok) {
                if (last) {
                    listener.onTakePhotoLastSence(file.getAbsolutePath());
                } else {
                    listener.onTakePhotoDone(file.getAbsolutePath());
                }
            } else {
                listener.onTakePhotoFailed(file.getAbsolutePath(), -4);
            }
        }
    }

    public static void storeVideoFrame(Context context, VoutFrame vframe, File file, OnTakePhotoCallback listener, boolean last) {
        // A null frame or null data returns without storing or scanning; otherwise the scan is
        // requested even if the bitmap could not be built.
        if (vframe != null) {
            if (vframe.data == null) {
                return;
            }
            final Bitmap b = rgbToArgb(vframe.data, vframe.resolution);
            if (b != null) {
                storeBitmap(b, file, listener, last);
            }
            scanFile(context, file);
        }
    }

    public static void storeVideoFrame(Context context, VoutFrame vframe, File file, boolean last) {
        storeVideoFrame(context, vframe, file, null, last);
    }

    final boolean moveRight() {
        if (videoRenderer == null) {
            return false;
        }
        return videoRenderer.transRight();
    }

    private final void resetFrameQueue() {
        if (frameQueue == null) {
            frameQueue = new AVFrameLinkedList<AVFrame>(MAX_FRAME_QUEUE_SIZE);
        } else {
            frameQueue.clear();
        }
        // After a reset, enqueueFrame drops frames until the next key frame.
        waitingIFrame = true;
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_HW_DEC_CALLBACK:
                initFromSurface();
                break;
            case MSG_SURFACE_CHANGED:
                onSurfaceChanged(msg.arg1, msg.arg2);
                break;
            case MSG_FRAME_AVAILABLE:
                // Masking the low half stops sign extension: arg2 = 0x80000000 would otherwise
                // fill the high 32 bits with ones.
                long timestamp = (((long) msg.arg1) << 32) |
                        (((long) msg.arg2) & 0xffffffffL);
                drawFrame(timestamp);
                break;
            case MSG_SET_RECORDING_STATE:
                setRecording(msg.arg1 != 0, (String) msg.obj, msg.arg2 != 0);
                break;
            case MSG_SET_RECORD_METHOD:
                setRecordMethod(msg.arg1);
                break;
            case MSG_QUIT:
                quitLooper();
                break;
            case MSG_HIDE_VIDEO:
                showLoadingState();
                break;
            default:
                // Any unlisted code throws on the render thread, which ends the thread.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    private void initFromSurface() {
        // prepareGl must run first, because initDecoder reads the glVersion it sets.
        prepareGl(surfaceHolder.getSurface());
        initDecoder();
    }

    private void prepareGl(Surface surface) {
        AppLog.info("prepareGl");
        // Set before GL setup, so enqueueFrame and onVideoFrame begin accepting frames from this
        // point.
        surfaceReady = true;
        windowEgl = new EglWindowSurface(eglCore, surface, false);
        // The context must be current before any program or texture is created below.
        windowEgl.makeCurrent();

        AppLog.info("Used for blitting texture to FBO.");
        textureBlitter = new TextureBlitter(new GLProgram(ProgramType.TEXTURE_2D));
        flatProgram = new GLProgram(ProgramType.TEXTURE_FLATSHADED);
        softTextureId = TestTextures.createTestTexture(TestImage.EMPTY_720P_RGB);

        // same selector as selectProgram(): which program takes snapshots
        switch (-1) {
            case 0:
                softProgram = new GLProgram(ProgramType.TEXTURE_2D, true);
                softProgram.setSnapshotCallback(this);
                h264Program = new GLProgram(ProgramType.TEXTURE_H264);
                break;
            case 1:
                softProgram = new GLProgram(ProgramType.TEXTURE_2D);
                h264Program = new GLProgram(ProgramType.TEXTURE_H264, true);
                h264Program.setSnapshotCallback(this);
                break;
            default:
                softProgram = new GLProgram(ProgramType.TEXTURE_2D);
                h264Program = new GLProgram(ProgramType.TEXTURE_H264);
                break;
        }
        // The hardware decoder renders into this surface of h264Program, which videoRenderer then
        // draws.
        decoderSurface = h264Program.getSurface();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Recorded for initDecoder, which reports it and enables the blit option on GLES 3.
        glVersion = eglCore.getGlVersion();
    }

    void setRecordingState(boolean recording, String outputFilePath, boolean taptof) {
        if (renderHandler != null) {
            // The booleans travel as 1 or 0 in arg1 and arg2 and the path as obj; setRecording
            // reads them back on the render thread.
            renderHandler.obtainMessage(MSG_SET_RECORDING_STATE, recording ? 1 : 0, taptof ? 1 : 0, outputFilePath).sendToTarget();
        }
    }

    public static long getFreeSizeMb(final String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        // Available blocks times block size, in whole MiB rounded down: 2560 blocks of 4096 bytes
        // give 10, which passes the "< 10" checks.
        return statFs.getAvailableBlocksLong() * blockSize / 1024 / 1024;
    }

    void feedRawFrame(final byte[] frame, int length) {
        if (null != rawFrameSink) {
            rawFrameSink.onRawFrame(frame, length);
        }
    }

    void beginRecording(VideoEncoder encoder) {
        AppLog.info("starting to record");
        VideoRatio ratio = VideoRatio.VR_1280x720;
        if (viewRef != null) {
            VideoViewExt videoView = viewRef.get();
            if (videoView != null) {
                ratio = videoView.mRatio;
            }
        }
        // Compute the desired size.
        int videoWidth = (int) ratio.WIDTH;
        int videoHeight = (int) ratio.HEIGHT;

        // Get the actual size of the viewport.
        int surfaceWidth = windowEgl.getWidth();
        int surfaceHeight = windowEgl.getHeight();

        // Determine how to best fit the surface within the video rect.
        float surfaceAspect = surfaceHeight / (float) surfaceWidth;
        float scaledHeight = videoWidth * surfaceAspect;
        int resizeHeight;
        int resizeWidth;
        if (videoHeight > scaledHeight) {
            // limited by narrow width; reduce height
            resizeHeight = (int) scaledHeight;
            resizeWidth = videoWidth;
        } else {
            // limited by short height; restrict width
            resizeWidth = (int) (videoHeight / surfaceAspect);
            resizeHeight = videoHeight;
        }
        int left = (videoWidth - resizeWidth) / 2;
        int top = (videoHeight - resizeHeight) / 2;
        // The encoder surface and letterbox exist only for GL recording with an encoder.
        if (useGlRecording && encoder != null) {
            windowRect.set(left, top, resizeWidth + left, resizeHeight + top);
            AppLog.info("Adjusting window " + surfaceWidth + "x" + surfaceHeight +
                    " to +" + left + ",+" + top + " " + windowRect.width() + "x" + windowRect.height(), outputPath);
            recordEgl = new EglWindowSurface(eglCore, encoder.getInputSurface(), true);
        }
        // The listener hears of the start for MP4 recording, or for GL recording once an encoder
        // exists.
        if (!useGlRecording || encoder != null) {
            OnVideoRecorderCallback listener = null;
            if (viewRef != null) {
                VideoViewExt videoView = viewRef.get();
                if (videoView != null) {
                    listener = videoView.mOnVideoRecorderCallback;
                }
            }
            if (listener != null) {
                listener.onVideoRecorderStart();
            }
        }
        encoderInput = encoder;
        // Arms the clock, so the next tickRecording records its timestamp as the start.
        recordStartNanos = -1;
    }

    /** Blocks until the render thread has started its looper. */
    final void waitUntilReady() {
        synchronized (startLock) {
            // The loop re-checks started after each wake, so a spurious wakeup does not return
            // early; an interrupt is logged and waiting goes on.
            while (!started) {
                try {
                    AppLog.error("mStartLock ready=" + started + ", wait <<");
                    startLock.wait();
                    AppLog.error("mStartLock ready=" + started + ", wait >>");
                } catch (InterruptedException e) {
                    AppLog.error("mStartLock ready=" + started, e);
                }
            }
        }
    }

    final RenderHandler getRenderHandler() {
        return renderHandler;
    }

    /**
     * 设置图层
     *
     * @param width
     * @param height
     * @param overlayThickness
     * @param zoom
     */
    protected void layoutOverlays(int width, int height, int overlayThickness, float zoom) {
        // The video sprite covers the whole view, centred and rotated 180 degrees.
        videoRenderer.setRotation(180);
        videoRenderer.setColor(0.3f, 0.3f, 0.3f);
        videoRenderer.setScale(width / 1f, height / 1f);
        videoRenderer.setPosition(width / 2f, height / 2f);

        if (!snapshotFlipped) {
            snapshotRenderer.toggleViewPortFlip();
            snapshotFlipped = true;
        }
        snapshotRenderer.setColor(1, 0.3f, 0.3f);
        snapshotRenderer.setScale(width / 1f, height / 1f);
        snapshotRenderer.setPosition(width / 2f, height / 2f);
        // The snapshot sprite shows the software-decode texture at full view size.
        snapshotRenderer.setTexture(softTextureId);

        overlayRenderer.setColor(0, 0, 0, 0.5f);
        // The overlay is sized from zoom only; with zoom 1 it is 2 by 2 pixels.
        overlayRenderer.setScale(zoom * 2, zoom * 2);
        overlayRenderer.setRotation(180);
        // Move off-screen
        overlayRenderer.setPosition(width * 2f, height * 2f);
    }

    /**
     * Render thread loop.
     */
    @Override
    public void run() {
        // The Looper must exist before RenderHandler is created on it.
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        eglCore = new EglCore(null, 3);
        // started is published only after renderHandler and eglCore exist, so waitUntilReady
        // callers can post at once.
        synchronized (startLock) {
            AppLog.debug("mStartLock ready=true");
            started = true;
            startLock.notify();
        }
        AppLog.info("Looper.loop() <<");
        Looper.loop();
        AppLog.info("Looper.loop() >>");
        // Runs after quitLooper has stopped the loop, still on this thread, while eglCore is
        // alive.
        releaseGl();
        eglCore.release();
        // started goes false again once GL is released.
        synchronized (startLock) {
            AppLog.debug("mStartLock ready=false");
            started = false;
        }
    }
}
