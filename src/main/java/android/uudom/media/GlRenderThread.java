/*
 * Runs a dedicated Looper thread that owns an EGL context and draws decoded video plus an overlay
 * onto the holder's window surface, optionally feeding a video encoder and muxer and saving
 * decoded frames as photos. Other threads start it, call waitReady, then post integer-coded
 * messages (0 setup, 1 size change, 2 frame timestamp, 3 recording toggle, 4 record method, 5
 * shutdown) that handleMessage dispatches here, so the GL work runs on this thread. Setup must
 * come before size changes and frames, because those use windowSurface and the programs built by
 * prepareEgl. Snapshot paths wait in a queue and are consumed as H.264 frames arrive through
 * onFrameData. Quitting the looper lets run release the GL resources and the EGL core before the
 * thread ends.
 */
package android.uudom.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.goscam.media.H264Decoder;
import android.goscam.media.VoutFrame;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import logging.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Renderer thread.
 * <p>
 * Draws the video with GLES onto the holder's surface, feeds the video encoder while
 * recording and stores snapshots.  Work is posted to it through its Handler.
 */
public class GlRenderThread extends Thread implements GLProgram.SnapshotCallback {
    // ready, handler 被多个线程使用
    private final Object lock = new Object();           // guards ready
    /**
     * Weak references keep this long-lived thread from holding the context and view alive;
     * releaseGl clears and nulls both, after which lookups guarded by a null check find nothing.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<VideoViewExtBak> viewRef;

    /**
     * Receives the GLES version and the periodic FPS reports; when null those reports are skipped.
     */
    private RecorderListener callback;
    /**
     * Expected spacing between frames in nanoseconds; the constructor derives both fps and the
     * staleness threshold from it.
     */
    private long frameIntervalNs;
    /**
     * Age limit checked at the start of renderFrame: a frame whose timestamp is older than this
     * when rendering begins is dropped.
     */
    private long staleThresholdNs;
    /**
     * Rectangle of the encoder surface that receives the picture; startEncoder computes it so the
     * window's aspect ratio sits centered inside the recording size, and the three record paths
     * all draw or blit into it.
     */
    private Rect viewport;
    private EglCore eglCore;
    private volatile SurfaceHolder holder;
    /**
     * Identity texture transform handed to the texture blitter whenever the FBO color texture is
     * drawn.
     */
    private final float[] texMatrix;                    // identity transform for the FBO texture
    /**
     * textureId, framebufferId and depthBuffer together form the offscreen FBO; values above 0
     * mean allocated, and releaseGl sets each to -1 after deleting it so later checks skip it.
     */
    private int textureId;
    private TextureBlitter textureBlitter;
    private int framebufferId;
    private int depthBuffer;
    /**
     * Program used to draw the overlay sprite in drawScene.
     */
    private GLProgram flatProgram;
    private GLProgram texProgram;
    /**
     * Program used to draw the video sprite; prepareEgl also takes its surface as the target for
     * decoded frames.
     */
    private GLProgram h264Program;
    /**
     * Surface obtained from h264Program in prepareEgl; a preview renderer is created only while
     * this is non-null.
     */
    private Surface surface;
    /**
     * On-screen EGL surface made from the holder; it is current by default, and each encoder pass
     * makes it current again before returning.
     */
    private EglWindowSurface windowSurface;
    private Sprite videoSprite;
    private Sprite overlaySprite;
    private String outputPath;
    /**
     * Orthographic projection rebuilt on every size change, mapping pixel coordinates with the
     * origin at the lower-left corner.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * volatile because other threads read it to post messages while run assigns it on this thread.
     */
    private volatile RenderHandler handler;

    // Used for recording.
    private VideoEncoder videoEncoder;
    /**
     * EGL surface over the encoder's input surface; it exists between startEncoder and
     * stopEncoder, and the record paths skip the encoder pass while it is null.
     */
    private EglWindowSurface recordSurface;
    private Muxer muxer;

    // Recording state.
    private long recordStartTime = -2;      // 录像开始时间; -1 等待开始, -2 未录像
    /**
     * Timestamp of the last reported tick, so progress is sent to the recorder callback at most
     * once per second.
     */
    private long lastTickTime = 0;
    /**
     * Whole frames per second derived from frameIntervalNs and passed to the VideoEncoder as its
     * rate.
     */
    private int fps;
    /**
     * Frame rate handed to each new preview renderer; updateFrameRate replaces it.
     */
    private int encodeFps = 25;
    /**
     * Chooses the draw path in renderFrame while recording: 0 draws twice, 2 blits on GLES 3,
     * anything else goes through the FBO.
     */
    private int recordMethod;
    private boolean ready = false;  // 定义此线程是否已成功启动。访问在 lock 上同步。
    /**
     * lastFpsTime and frameCount: an FPS figure is produced every 120 rendered frames measured
     * from lastFpsTime; 0 means no reference time has been taken yet.
     */
    private long lastFpsTime;
    private int frameCount;
    /**
     * Count of frames dropped for staleness; it only grows here and is sent alongside each FPS
     * report.
     */
    private int droppedFrames;
    private boolean stalled;
    private boolean recording = false;  // 定义当前录制的状态
    /**
     * While recording this flips on each rendered frame, so the record path and the display-only
     * path alternate.
     */
    private boolean rendering = false;
    private int glVersion;

    /**
     * Output buffer for the H.264 decoder, created on the first key frame and reused for every
     * decode; saveLastScene also saves whatever it holds.
     */
    private VoutFrame decodeFrame;
    private H264Decoder h264Decoder;
    /**
     * Set once a key frame has arrived while a decoder exists, so decoding starts from a key
     * frame.
     */
    private boolean hasFrame = false;
    private int frameIndex = 0;
    /**
     * Previous frame timestamp for the gap check in trackTimestamp; 0 means none seen yet.
     */
    private long lastTimestamp;
    private boolean pendingCapture = false;

    /**
     * Listener handed to every encoder built in startRecording.
     */
    private final UMEncoder.MediaEncoderListener encoderListener = new MediaEncoderAdapter(this);

    /**
     * Only stores references, derived timings and sprites; no GL call happens here because the EGL
     * core is created later inside run on the new thread.
     */
    public GlRenderThread(Context context, VideoViewExtBak view, SurfaceHolder holder, RecorderListener callback, long frameIntervalNs) {
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(view);

        this.holder = holder;
        this.callback = callback;
        this.frameIntervalNs = frameIntervalNs;
        // For an interval of 33_333_333 ns this gives 31_333_333 ns: a frame must start rendering
        // within its interval less 2 ms or it is dropped.
        staleThresholdNs = this.frameIntervalNs - 2_000_000L;   // 2ms
        // The long division runs before rounding, so an interval of 33_333_333 ns yields
        // 1_000_000_000 / 33_333_333 = 30 exactly, and fractional rates are truncated.
        this.fps = Math.round(1000000000L / frameIntervalNs);

        viewport = new Rect();
        texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);

        // Creating the sprites here, before any GL setup, lets toggleFlip and toggleMirror act on
        // them at any time after construction.
        initSprites();
    }

    private void initSprites() {
        // Both sprites share the same rectangle geometry; only their scale, color and position
        // differ, as set in layoutSprites.
        Geometry g = Geometry.gen(GeometryShape.RECTANGLE);
        videoSprite = new Sprite(g);
        overlaySprite = new Sprite(g);
    }

    /**
     * Sets the recording method.
     * <p>
     * 0 draws the scene a second time into the encoder surface, 2 blits the window's
     * framebuffer to the encoder (GLES 3 only), any other value renders through an FBO.
     *
     * @param method the recording method
     */
    private void setRecordMethod(int method) {
        AppLog.info("RT: setRecordMethod " + method);
        // Takes effect on the next frame that goes down the record path in renderFrame; other
        // threads set it by posting message 4 through postRecordMethod.
        recordMethod = method;
    }

    /**
     * Handles GL surface size changes.
     */
    private void onSurfaceChanged(int newWidth, int newHeight) {
        AppLog.info("surfaceChanged " + newWidth + "x" + newHeight);
        viewWidth = newWidth;
        viewHeight = newHeight;

        // The preview renderer was built for the old size, so it is released here and rebuilt at
        // the end with the new dimensions.
        if (previewRenderer != null) {
            previewRenderer.release();
            previewRenderer = null;
        }

        int smallDim = Math.min(newWidth, newHeight);
        float scale = 1f;

        // The FBO objects sized for the previous surface are deleted before prepareFramebuffer
        // allocates new ones at the new size; ids of 0 or less mean nothing was allocated.
        int[] oldIds = new int[1];
        if (textureId > 0) {
            oldIds[0] = textureId;
            GLES20.glDeleteTextures(1, oldIds, 0);
        }
        if (framebufferId > 0) {
            oldIds[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, oldIds, 0);
        }
        if (depthBuffer > 0) {
            oldIds[0] = depthBuffer;
            GLES20.glDeleteRenderbuffers(1, oldIds, 0);
        }
        // prepareFramebuffer ends with the default framebuffer bound, so the viewport and
        // projection below apply to the window.
        prepareFramebuffer(newWidth, newHeight);
        // Use full window.
        GLES20.glViewport(0, 0, newWidth, newHeight);

        // Simple orthographic projection, with (0,0) in lower-left corner.
        Matrix.orthoM(projectionMatrix, 0, 0, newWidth, 0, newHeight, -1, 1);

        // Default position is center of screen.
        layoutSprites(newWidth, newHeight, smallDim, scale);

        // Rebuilt only when prepareEgl produced a decoder surface; otherwise previewRenderer stays
        // null and onFrameData passes no frames to it.
        if (surface != null) {
            previewRenderer = createPreviewRenderer();
        }
    }

    /**
     * Perform GL rendering.
     */
    private void renderFrame(long timestampNanos) {     // 处理显示刷新逻辑
        // Only logs gaps longer than one second; the frame is handled the same either way.
        trackTimestamp(timestampNanos);

        // Drop the frame if it's already too old.
        long renderWaitTime = System.nanoTime() - timestampNanos;
        // The age is measured against System.nanoTime, so posted timestamps must use that clock.
        // With a 33_333_333 ns interval, a frame that has waited 32 ms is dropped, counted, and
        // clears rendering so the next frame may take the record path.
        if (renderWaitTime > staleThresholdNs) {
            rendering = false;
            stalled = true;
            droppedFrames++;
            return;
        }

        boolean status;

        // While recording, a frame taking the record path sets rendering, the next frame fails
        // this test, goes display-only and clears it; so the encoder receives every second
        // non-dropped frame.
        if (recording && !rendering) {
            rendering = true;
            switch (recordMethod) {
                case 0:
                    status = renderEncodeFrame(timestampNanos);
                    break;
                // Method 2 relies on glBlitFramebuffer, a GLES 3 call; on GLES 2 control falls
                // through into the default FBO path.
                case 2:
                    if (eglCore.getGlVersion() >= 3) {
                        status = blitFrame(timestampNanos);
                        break;
                    }   // fall through if we're on GLES 2.0
                default:
                    status = renderTextureFrame(timestampNanos);
                    break;
            }
        } else {
            // Display-only path: draw straight into the window's back buffer and present it.
            rendering = false;
            drawScene();
            status = windowSurface.swapBuffers();
        }

        stalled = false;

        // A failed swap ends the thread: shutdown stops any recording and quits the looper, and
        // run then releases GL.
        if (!status) {
            AppLog.warn("swapBuffers failed, killing renderer thread");
            shutdown();
            return;
        }

        // The first frame after start only records the reference time; counting begins with the
        // next one.
        if (lastFpsTime != 0) {
            ++frameCount;
            if (frameCount == 120) {
                long deltaNanos = timestampNanos - lastFpsTime;
                if (callback != null) {
                    // The result is frames per second in thousandths: 120 frames × 1e9 ns × 1000 /
                    // deltaNanos. For 120 frames over 4_000_000_000 ns this gives 30000, that is
                    // 30.000 fps.
                    int thisFps = (int) (120000000000000L / deltaNanos);
                    callback.sendFpsUpdate(thisFps, droppedFrames);
                }
                lastFpsTime = timestampNanos;
                frameCount = 0;
            }
        } else {
            lastFpsTime = timestampNanos;
            frameCount = 0;
        }
    }

    /**
     * Catches any exception from writing, such as a null frame or path, and logs it so a failed
     * save does not end the calling thread.
     */
    private static void saveFrameToFile(Context context,
                                        VoutFrame frame,
                                        String outputFilePath,
                                        OnTakePhotoCallback callback,
                                        boolean isLastSence) {
        try {
            File file = new File(outputFilePath);
            storeVideoFrame(context, frame, file, callback, isLastSence);
        } catch (Exception e) {
            AppLog.error("err: " + e);
        }
    }

    /**
     * Handles incoming Looper messages.
     */
    private void handleMessage(Message message) {
        // Each case maps one message code posted by the methods below onto the matching
        // render-thread operation.
        switch (message.what) {
            case 1:     // surface changed
                onSurfaceChanged(message.arg1, message.arg2);
                break;
            case 2: {   // frame available
                // Rejoins the two halves split by postTimestamp; arg2 is masked so its sign bit is
                // not spread into the high word. With arg1 = 1 and arg2 = 0x80000000 (negative as
                // an int) the result is 0x1_8000_0000.
                long timestamp = (((long) message.arg1) << 32) | (((long) message.arg2) & 0xffffffffL);
                renderFrame(timestamp);
                break;
            }
            case 0:     // init surface
                setupFromHolder();
                break;
            case 3:     // recording
                setRecording(message.arg1 != 0, (String) message.obj, message.arg2 != 0);
                break;
            case 4:     // set record method
                setRecordMethod(message.arg1);
                break;
            case 5:     // stop thread
                shutdown();
                break;
            default:
                // An unrecognized code throws on the render thread rather than being ignored.
                throw new RuntimeException("unknown message " + message.what);
        }
    }

    /**
     * Handles video aspect ratio changes.
     */
    private void onRatioChanged(VideoRatio oldRatio, VideoRatio newRatio) {
        // Without a preview renderer there is nothing to adapt to the new ratio.
        if (previewRenderer == null) {
            return;
        }

        // A real ratio change stops any recording with reason -3, reported through the recorder
        // callback as an interruption, before the renderer adapts.
        if (newRatio != oldRatio) {
            // The aspect ratio changed, so the current recording is stopped.
            stopEncoder(false, -3);     // stop current recording
            previewRenderer.onRatioChanged(oldRatio, newRatio);
        }
    }

    /**
     * Forwards the callback to the RecorderListener; nothing happens when no listener was given.
     */
    private void setActivityCallback(VideoViewExtBak.ActivityHandlerCallback callback) {
        if (this.callback != null) {
            this.callback.setActivityHandlerCallback(callback);
        }
    }

    /**
     * Starts feeding the given encoder: computes the recording viewport and creates the
     * encoder's EGL surface.
     */
    private void startEncoder(VideoEncoder encoder) {
        // A null encoder skips the viewport and surface setup, yet videoEncoder and
        // recordStartTime below are still assigned.
        if (encoder != null) {
            AppLog.info("starting to record");

            // The recording size falls back to 1280x720 when the view is no longer reachable.
            VideoRatio ratio = VideoRatio.VR_1280x720;
            VideoViewExtBak view = viewRef != null ? viewRef.get() : null;
            if (view != null) {
                ratio = view.ratio;
            }

            int recordWidth = (int) ratio.WIDTH;
            int recordHeight = (int) ratio.HEIGHT;
            int windowWidth = windowSurface.getWidth();
            int windowHeight = windowSurface.getHeight();
            int adjustedWidth, adjustedHeight;

            // Fit the window's aspect ratio into the recording size, centered.
            float ratioWindow = (float) windowHeight / windowWidth;
            // Letterbox or pillarbox fit: for a 1280x720 recording and a 1080x1920 window,
            // ratioWindow is about 1.778, 720 is not greater than 1280 × 1.778, so the width
            // becomes 720 / 1.778 = 405 and the height stays 720.
            if (recordHeight > recordWidth * ratioWindow) {
                adjustedHeight = (int) (recordWidth * ratioWindow);
                adjustedWidth = recordWidth;
            } else {
                adjustedWidth = (int) (recordHeight / ratioWindow);
                adjustedHeight = recordHeight;
            }
            // Centering offsets; in the example above offX = (1280 - 405) / 2 = 437 and offY = 0,
            // giving a viewport of (437, 0, 842, 720).
            int offX = (recordWidth - adjustedWidth) / 2;
            int offY = (recordHeight - adjustedHeight) / 2;
            viewport.set(offX, offY, adjustedWidth + offX, adjustedHeight + offY);
            AppLog.info("Adjusting window " + windowWidth + "x" + windowHeight +
                    " to +" + offX + ",+" + offY + " " + viewport.width() + "x" + viewport.height(), outputPath);

            // The encoder's input surface is wrapped on the same EGL core, so the programs and
            // textures created for the window can draw into it too.
            recordSurface = new EglWindowSurface(eglCore, encoder.getInputSurface(), true);

            OnVideoRecorderCallback recorderCallback = null;
            if (viewRef != null) {
                view = viewRef.get();
                if (view != null) {
                    recorderCallback = view.recorderCallback;
                }
            }
            // The recorder callback hears about the start only after the encoder surface exists.
            if (recorderCallback != null) {
                recorderCallback.onVideoRecorderStart();
            }
        }
        videoEncoder = encoder;
        // -1 makes tickRecording take the next tick's timestamp as the start of the recording.
        recordStartTime = -1;
    }

    /**
     * Initializes EGL and GLES.
     */
    private void prepareEgl(Surface surface) {
        AppLog.info("prepareGl");

        // The window surface is made current first, because every program, texture and GL state
        // call below needs a current context.
        windowSurface = new EglWindowSurface(eglCore, surface, false);
        windowSurface.makeCurrent();

        // Used for blitting texture to FBO.
        AppLog.info("Used for blitting texture to FBO.");
        // This blitter draws the FBO color texture to the window and encoder in
        // renderTextureFrame.
        textureBlitter = new TextureBlitter(new GLProgram(ShaderType.TEXTURE_2D));

        flatProgram = new GLProgram(ShaderType.TEXTURE_FLATSHADED);

        // -1: no snapshot program; 0: snapshots from texProgram; 1: snapshots from h264Program
        switch (-1) {
            // With the constant -1 in the switch, this branch is the one that runs: both programs
            // are created plainly and no snapshot callback is registered on either.
            default:
                texProgram = new GLProgram(ShaderType.TEXTURE_2D);
                h264Program = new GLProgram(ShaderType.TEXTURE_H264);
                break;

            case 0:
                texProgram = new GLProgram(ShaderType.TEXTURE_2D, true);
                texProgram.setSnapshotCallback(this);

                h264Program = new GLProgram(ShaderType.TEXTURE_H264);
                break;

            case 1:
                texProgram = new GLProgram(ShaderType.TEXTURE_2D);
                h264Program = new GLProgram(ShaderType.TEXTURE_H264, true);

                h264Program.setSnapshotCallback(this);
                break;
        }

        // Decoded frames reach the video program through this surface; onSurfaceChanged and
        // updateFrameRate build a preview renderer only when it is non-null.
        this.surface = h264Program.getSurface();

        // Depth testing and culling are off because the sprites are flat quads drawn in order,
        // with the overlay drawn last on top of the video.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // The version is reported to the listener, and on GLES 3 the view is told that the blit
        // record method may be offered.
        glVersion = eglCore.getGlVersion();
        if (callback != null) {
            callback.sendGlesVersion(glVersion);
        }

        VideoViewExtBak view = viewRef.get();
        if (view != null && glVersion >= 3) {
            view.setBlitFramebufferAllowed(true);
            view.updateControls();
        }

        // Separate decoder used only for snapshots; onFrameData starts feeding it once a key frame
        // arrives.
        h264Decoder = new H264Decoder();
    }

    /**
     * Posts message 3; the path rides in obj and both flags travel as 1 or 0 in arg1 and arg2,
     * which handleMessage turns back into booleans.
     */
    private void postRecordMessage(boolean recording, String file, boolean audio) {
        if (handler != null) {
            handler.obtainMessage(3, recording ? 1 : 0, audio ? 1 : 0, file).sendToTarget();
        }
    }

    /**
     * Thread-safe FIFO of photo paths: enqueueSnapshot adds one per request, and
     * decodeAndSavePhoto removes one per decoded frame, so each request is served by the next
     * decoded frame.
     */
    private ConcurrentLinkedQueue<String> pendingPaths = new ConcurrentLinkedQueue<>();

    private void decodeAndSavePhoto(byte[] data, int length, int timestamp, int limit) {
        int ret;
        String outputFilePath;
        Context context;
        String lastSenceFilePath;
        OnTakePhotoCallback takePhotoCallback;
        try {
            // Every frame is decoded even when no photo is pending, since H.264 frames depend on
            // earlier ones; this also keeps decodeFrame current for saveLastScene.
            ret = h264Decoder.decode(data, decodeFrame);
            if (pendingPaths.size() == 0) {
                return;
            }

            // Only the head request is served per frame; three queued paths need three decoded
            // frames.
            outputFilePath = pendingPaths.poll();
            AppLog.debug("outputFilePath: dequeue: " + outputFilePath);
            if (outputFilePath == null) {
                return;
            }

            takePhotoCallback = null;
            lastSenceFilePath = null;
            if (viewRef != null) {
                VideoViewExtBak view = viewRef.get();
                if (view != null) {
                    lastSenceFilePath = view.lastSenceFilePath;
                    takePhotoCallback = view.takePhotoCallback;
                }
            }
            // Without a context the request fails with code -3; its path has already been removed
            // from the queue, so it is not retried.
            if (contextRef == null || (context = contextRef.get()) == null) {
                if (takePhotoCallback != null) {
                    takePhotoCallback.onTakePhotoFailed(outputFilePath, -3);
                }
                AppLog.error("context null....");
                return;
            }

            AppLog.debug(String.format("exec snap: %d=>%d(decoded), ret=%d", length, decodeFrame.data.length, ret));
            // The photo is written synchronously here, so a slow write delays this frame's
            // hand-off to the preview renderer.
            saveFrameToFile(context, decodeFrame, outputFilePath, takePhotoCallback, false);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    private void onFrameData(byte[] data, int length, boolean isKeyFrame, int timestamp, int limit) {
        // Decoding begins only from the first key frame and only if prepareEgl has created the
        // decoder; decodeFrame is allocated once at that point.
        if (isKeyFrame && !hasFrame && h264Decoder != null) {
            hasFrame = true;
            decodeFrame = new VoutFrame();
        }

        if (hasFrame) { // decode for pending snapshots
            decodeAndSavePhoto(data, length, timestamp, limit);
        }

        // On-screen display is handled by the preview renderer; without one the frame is used only
        // for snapshots.
        if (previewRenderer == null) {
            return;
        }

        previewRenderer.onFrameData(data, length, timestamp, limit);
    }

    /**
     * Validates the extension and target directory, checks free space, then queues the path; bad
     * paths throw IllegalArgumentException to the caller instead of reporting through the photo
     * callback.
     */
    private boolean enqueueSnapshot(String outputFilePath) {
        if (TextUtils.isEmpty(outputFilePath))
            throw new IllegalArgumentException("Output file path can't be null or empty!");
        if (!outputFilePath.endsWith(".jpg") && !outputFilePath.endsWith(".png"))
            throw new IllegalArgumentException("Output file path should be end of \".jpg\" or \".png\"!");

        // A path without '/' makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int i = outputFilePath.lastIndexOf('/');
        String dirFullPath = outputFilePath.substring(0, i);

        File dir = new File(dirFullPath);
        if (dir.exists() && !dir.isDirectory()) {
            throw new IllegalArgumentException(String.format("%s is not an dir(file exists)!", dirFullPath));
        }
        // Missing directories are created; if creation fails the request throws rather than being
        // queued.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalArgumentException(String.format("Cannot make dirs: %s!", dirFullPath));
        }

        long freeMb = getFreeSizeMb(dirFullPath);

        // Under 10 MB free the request fails with code -1 and nothing is queued, so no later frame
        // writes it.
        if (freeMb < 10) {   // < 10MB
            OnTakePhotoCallback callback = null;
            if (viewRef != null) {
                VideoViewExtBak view = viewRef.get();
                if (view != null) {
                    callback = view.takePhotoCallback;
                }
            }
            if (callback != null) {
                callback.onTakePhotoFailed(outputFilePath, -1);
            }
            return false;
        }

        AppLog.debug("outputFilePath: enqueue: " + outputFilePath);
        return pendingPaths.add(outputFilePath);
    }

    /**
     * Same path checks as enqueueSnapshot but requiring .mp4; returns true only when
     * startRecording left a working muxer.
     */
    private boolean prepareVideoOutput(String file, boolean audio) {
        if (TextUtils.isEmpty(file))
            throw new IllegalArgumentException("Output file path can't be null or empty!");
        if (!file.endsWith(".mp4"))
            throw new IllegalArgumentException("Output file path should be end of \".mp4\"!");

        int i = file.lastIndexOf('/');
        String dirFullPath = file.substring(0, i);

        File dir = new File(dirFullPath);
        if (dir.exists() && !dir.isDirectory()) {
            throw new IllegalArgumentException(String.format("%s is not an dir(file exists)!", dirFullPath));
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalArgumentException(String.format("Cannot make dirs: %s!", dirFullPath));
        }

        long freeMb = getFreeSizeMb(dirFullPath);

        // Low space stops any current recording with reason -2 and reports failure to
        // setRecording.
        if (freeMb < 10) {   // < 10MB
            this.stopEncoder(false, -2);
            return false;
        }

        startRecording(file, audio);

        // startRecording nulls the muxer on IOException, so a null here signals the failed start.
        return muxer != null;
    }

    /**
     * Returns true when it stopped an encoder or released an encoder surface; doExport chooses
     * between the stop callback with the file path and the interruption callback with the reason
     * code.
     */
    private boolean stopEncoder(boolean doExport, int reason) {
        // Marking not-recording first makes tickRecording return early from now on.
        this.recordStartTime = -2;

        boolean updated = false;

        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            OnVideoRecorderCallback recorderCallback = null;

            VideoViewExtBak view;
            if (viewRef != null && (view = viewRef.get()) != null) {
                recorderCallback = view.recorderCallback;
            }

            if (recorderCallback != null) {
                if (doExport) {
                    recorderCallback.onVideoRecorderStop(outputPath);
                } else {
                    recorderCallback.onVideoRecorderIntterupted(reason);
                }
            }
            AppLog.info("stopping recorder, mVideoEncoder=" + videoEncoder, outputPath);
            stopMuxer();
            videoEncoder = null;
            updated = true;
        }
        // Also runs when no encoder was set, so a muxer opened by startRecording is still stopped;
        // repeating it is harmless because stopMuxer nulls the muxer.
        stopMuxer();

        if (recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
            updated = true;
        }
        return updated;
    }

    //<editor-fold desc="message request">
    /** Requests a GL setup on the render thread, where surface holder is needed. */
    final void requestGlSetup() {
        // Posts message 0; before run has created the handler this is a no-op, so callers should
        // waitReady first.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /** Sets the recording method. */
    private void postRecordMethod(int method) {
        if (handler != null) {
            handler.obtainMessage(4, method, 0).sendToTarget();
        }
    }

    /** Posts a surface size change. */
    private void postSurfaceChanged(int format, int width, int height) {
        // Only width and height are sent, in arg1 and arg2.
        if (handler != null) {
            handler.obtainMessage(1, width, height).sendToTarget();
        }
    }
    //</editor-fold>

    // =======================================================================
    //      CALLED ON RENDERER THREAD IN RESPONSE TO HANDLER MESSAGES
    // =======================================================================

    /**
     * Sets up a framebuffer that we can render into.  The framebuffer has depth but no stencil.
     * The color buffer is a texture.
     */
    private void prepareFramebuffer(int width, int height) {
        // Builds an RGBA texture of the given size as color attachment plus a 16-bit depth
        // renderbuffer, attaches both to a new FBO, verifies completeness and rebinds the window.
        AppLog.info(String.format("size=%dx%d", width, height));

        AppLog.debug("Create a texture object and bind it. This will be the color buffer.");
        GlUtil.checkGlError("prepareFramebuffer start");
        int[] values = new int[1];
        GLES20.glGenTextures(1, values, 0);                             // 创建纹理对象
        GlUtil.checkGlError("glGenTextures");
        textureId = values[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);          // 绑定(使用)纹理
        GlUtil.checkGlError("glBindTexture " + textureId);

        AppLog.debug("Create texture storage.");
        // Passing null allocates width × height RGBA storage without uploading pixels; drawScene
        // fills it later.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);  // 分配存储空间

        // Set parameters. We're probably using non-power-of-two dimensions, so
        // some values may not be available for use.
        AppLog.debug("Set parameters. We're probably using non-power-of-two dimensions, so some values may not be available for use.");
        // Minification uses nearest and magnification linear filtering; no mipmaps are built, so
        // the texture stays complete without them.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,  // 设置属性
                GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,  // GL_LINEAR
                GLES20.GL_LINEAR);
        // Clamp-to-edge on both axes is required for non-power-of-two textures under GLES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");

        // Create framebuffer object and bind it.
        AppLog.debug("Create framebuffer object and bind it.");
        GLES20.glGenFramebuffers(1, values, 0);                         // 创建画布
        GlUtil.checkGlError("glGenFramebuffers");
        framebufferId = values[0]; // expected > 0
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId); // 绑定(使用)画布
        GlUtil.checkGlError("glBindFramebuffer " + framebufferId);

        // Create a depth buffer and bind it.
        AppLog.debug("Create a depth buffer and bind it.");
        GLES20.glGenRenderbuffers(1, values, 0);                        // 创建渲染缓冲区
        GlUtil.checkGlError("glGenRenderbuffers");
        depthBuffer = values[0]; // expected > 0
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer); // 绑定(使用)创建的渲染缓冲区
        GlUtil.checkGlError("glBindRenderbuffer " + depthBuffer);

        // Allocate storage for the depth buffer.
        AppLog.debug("Allocate storage for the depth buffer.");
        // Depth storage matches the color texture size so both attachments agree, which
        // completeness requires.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,            // 分配存储空间
                GLES20.GL_DEPTH_COMPONENT16, width, height);
        GlUtil.checkGlError("glRenderbufferStorage");

        // Attach the depth buffer and the texture (color buffer) to the framebuffer object.
        AppLog.debug("Attach the depth buffer and the texture (color buffer) to the framebuffer object.");
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,         // 将渲染缓冲区附加到帧缓冲区
                GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBuffer);
        GlUtil.checkGlError("glFramebufferRenderbuffer");
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,            // 将纹理图片附加到帧缓冲区
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GlUtil.checkGlError("glFramebufferTexture2D");

        // See if GLES is happy with all this.  看看它是否正常工作
        AppLog.debug("See if GLES is happy with all this.");
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);    // 检测FrameBuffer 是否成功创建
        // An incomplete FBO throws on the render thread, which ends the thread through the
        // uncaught exception.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }

        // Switch back to the default framebuffer.   切换回默认帧缓冲区
        AppLog.debug("Switch back to the default framebuffer.");
        // Rebinding 0 sends later drawing back to the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);    // 绑定为默认帧缓冲区

        GlUtil.checkGlError("prepareFramebuffer done");
    }

    /**
     * viewWidth and viewHeight store the last surface size for createPreviewRenderer.
     */
    private int viewWidth;      // GL surface view/buffer width
    private int viewHeight;     // GL surface view/buffer height
    /**
     * Receives compressed frames from onFrameData; rebuilt on size and frame-rate changes and
     * released by shutdown.
     */
    private PreviewRenderer previewRenderer;

    private void trackTimestamp(long timestamp) {
        if (lastTimestamp != 0) {
            long delta = timestamp - lastTimestamp;
            // Gaps above one second, such as a pause in the stream, are logged in seconds.
            if (delta > 1000_000_000)
                AppLog.info("Time delta too large: " + (double) delta / 1000000000.0 + " sec");
        }
        lastTimestamp = timestamp;
    }

    /**
     * Starts recording.
     */
    private void startRecording(String file, boolean audio) {
        AppLog.verbose("startRecording:");

        try {
            // The muxer comes first because each encoder takes it in its constructor; prepare and
            // startRecording follow once all encoders exist.
            muxer = new Muxer(file);
            VideoRatio ratio = VideoRatio.VR_1280x720;
            if (viewRef != null) {
                VideoViewExtBak view = viewRef.get();
                if (view != null) {
                    ratio = view.ratio;
                }
            }
            // The encoder size comes from the view's ratio, defaulting to 1280x720, at the
            // whole-number fps from the constructor.
            new VideoEncoder(muxer, encoderListener, (int) ratio.WIDTH, (int) ratio.HEIGHT, fps);
            if (audio)
                new AudioEncoder(muxer, encoderListener);

            muxer.prepare();
            muxer.startRecording();
        } catch (IOException ex) {
            AppLog.error("startCapture:", ex);
            // On an IO failure the muxer is stopped and nulled, which prepareVideoOutput reports
            // as false.
            stopMuxer();
        }
    }

    /**
     * Updates the recording state.  Starts or stops the muxer.
     */
    private boolean setRecording(boolean recording, String file, boolean audio) {
        // Asking for the state already in force only logs a warning and returns false.
        if (recording == this.recording) {
            AppLog.warn("recording already " + (recording ? "started" : "stop"));
            return false;
        }
        boolean updated = false;
        if (recording) {
            updated = prepareVideoOutput(file, audio);
            if (updated) {
                outputPath = file;
            }
        } else {
            OnVideoRecorderCallback cb = null;
            VideoViewExtBak view;
            if (viewRef != null && (view = viewRef.get()) != null) {
                cb = view.recorderCallback;
            }
            // On stop the file is handed to the gallery exporter first, then the encoder and muxer
            // are stopped with the stop callback.
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null) {
                    GalleryExporter.exportToGallery(context, cb, outputPath);
                }
            }
            updated = stopEncoder(true, 0);
            outputPath = null;
        }
        // Stopping always clears the flag, even when nothing was running; starting sets it only
        // when the output was prepared.
        if (updated || !recording) {
            this.recording = recording;
        }
        return updated;
    }

    // called on renderer thread
    private void setupFromHolder() {
        // Needs the holder's surface to exist; prepareEgl builds the window surface and programs
        // on it.
        prepareEgl(holder.getSurface());
    }

    final void updateFrameRate(int oldFrameRate, int newFrameRate) {
        this.encodeFps = newFrameRate;
        // Only a real change with an existing renderer triggers a rebuild; encodeFps above is
        // updated in every case.
        if (newFrameRate != oldFrameRate && previewRenderer != null) {
            // Recreate the preview renderer with the new frame rate.
            previewRenderer.release();
            if (surface != null) {
                previewRenderer = createPreviewRenderer();
            }
        }
    }

    /**
     * Updates the on-screen time indicator.
     */
    private void tickRecording(long tickStamp) {
        // Free space is checked on every recorded frame; under 10 MB the recording stops with
        // reason -2, recordStartTime becomes -2, and the early return below ends ticks.
        if (getFreeSizeMb(outputPath) < 10) {   // < 10MB
            this.stopEncoder(false, -2);
        }

        if (recordStartTime == -1) {    // on recorder start
            recordStartTime = tickStamp;
            lastTickTime = tickStamp;
            return;
        }

        if (recordStartTime == -2) {    // on recorder end
            return;
        }

        // Report the recorded seconds at most once per second.
        OnVideoRecorderCallback callback = null;
        VideoViewExtBak view;
        if (viewRef != null && (view = viewRef.get()) != null) {
            callback = view.recorderCallback;
        }

        // Example: started at 0, last tick at 2.1e9 ns and this tick at 3.2e9 ns gives a cost of
        // 1.1e9 ns, so 3 whole seconds are reported and lastTickTime moves to 3.2e9.
        long recordCost = tickStamp - lastTickTime;
        if (recordCost >= 1_000_000_000L && callback != null) {
            long recordTime = tickStamp - recordStartTime;
            lastTickTime = tickStamp;
            callback.onVideoRecorderTick(recordTime / 1_000_000_000L);
        }
    }

    /**
     * With the constant -1 in the switch this returns null, and that null is what
     * createPreviewRenderer passes on.
     */
    private GLProgram getActiveProgram() {
        switch (-1) {
            default: return null;
            case 0: return texProgram;
            case 1: return h264Program;
        }
    }

    /**
     * Renders the frame twice: once to the on-screen display, once to the encoder.
     */
    // called on renderer thread
    private boolean renderEncodeFrame(long timestamp) {
        // Tell the video encoder thread that a new frame is available.
        drawScene();
        // The window is swapped before switching surfaces so the display gets this frame whatever
        // the encoder pass does.
        boolean ret = windowSurface.swapBuffers();
        if (videoEncoder != null) {
            videoEncoder.frameAvailableSoon();
        }
        tickRecording(timestamp);

        if (recordSurface != null) {
            // From here the clear and the second drawScene target the encoder surface.
            recordSurface.makeCurrent();
        }

        // Simple viewport setup.
        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Only the centered viewport receives the picture, e.g. (437, 0, 405 × 720) in a 1280x720
        // recording.
        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());

        // Scissor to viewport to get a border.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // drawScene clears to gray; the scissor confines that clear and the sprites to the
        // viewport, leaving the black border from the full clear above.
        GLES20.glScissor(viewport.left, viewport.top, viewport.width(), viewport.height());
        drawScene();    // draw again
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        if (recordSurface != null) {
            // Set the presentation time stamp of the encoder frame.
            recordSurface.setPresentationTime(timestamp);
            // The frame's own timestamp in nanoseconds becomes the encoder frame's presentation
            // time.
            recordSurface.swapBuffers();
        }

        // Restore previous values.
        GLES20.glViewport(0, 0, windowSurface.getWidth(), windowSurface.getHeight());
        // The window surface becomes current again for the next message.
        windowSurface.makeCurrent();

        return ret;
    }

    private PreviewRenderer createPreviewRenderer() {
        if (surface == null) {
            return null;
        }

        return new PreviewRenderer(viewRef.get(), surface,
                getActiveProgram(),
                encodeFps, viewWidth, viewHeight);
    }

    /**
     * Renders the frame into an FBO, then draws its texture to the on-screen display and
     * to the encoder.
     */
    private boolean renderTextureFrame(long timestamp) {
        // The scene is drawn once into the FBO; both outputs then reuse its texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GlUtil.checkGlError("glBindFramebuffer");

        drawScene();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError("glBindFramebuffer");

        // The texture is copied to the window at the full-window viewport.
        textureBlitter.drawFrame(textureId, texMatrix);

        boolean ret = windowSurface.swapBuffers();
        if (videoEncoder != null) {
            videoEncoder.frameAvailableSoon();
        }

        tickRecording(timestamp);

        if (recordSurface != null) {
            recordSurface.makeCurrent();
        }

        // Simple viewport setup.
        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());

        // The same texture goes into the encoder's viewport, so the scene is not drawn a second
        // time.
        textureBlitter.drawFrame(textureId, texMatrix);

        if (recordSurface != null) {
            // Set the presentation time stamp of the encoder frame.
            recordSurface.setPresentationTime(timestamp);
            recordSurface.swapBuffers();
        }

        // Restore previous values.
        GLES20.glViewport(0, 0, windowSurface.getWidth(), windowSurface.getHeight());
        windowSurface.makeCurrent();

        return ret;
    }

    /**
     * Draws the frame, then blits the window's back buffer to the encoder surface.
     */
    @TargetApi(18)
    private boolean blitFrame(long timestamp) {
        // Draws into the window's back buffer without swapping yet, because the blit below reads
        // that buffer.
        drawScene();

        if (videoEncoder != null) {
            videoEncoder.frameAvailableSoon();
        }

        tickRecording(timestamp);

        // Encoder surface becomes the draw target and the window the read source, so the blit
        // copies window to encoder.
        if (recordSurface != null) {
            // Configure surfaces for blitting, which copies the back buffer to the video
            // encoder.
            recordSurface.makeCurrentReadFrom(windowSurface);
        }

        // Simple viewport setup.
        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlUtil.checkGlError("before glBlitFramebuffer");

        AppLog.verbose("glBlitFramebuffer: 0,0," + windowSurface.getWidth() + "," + windowSurface.getHeight() +
                "  " + viewport.left + "," + viewport.top + "," + viewport.right + "," + viewport.bottom + "  COLOR_BUFFER GL_NEAREST");
        // Copies the whole window into the viewport rectangle of the encoder surface, scaling with
        // nearest filtering; it must precede the window swap, since the back buffer's contents are
        // undefined after eglSwapBuffers.
        GLES30.glBlitFramebuffer(0, 0, windowSurface.getWidth(), windowSurface.getHeight(),
                viewport.left, viewport.top, viewport.right, viewport.bottom,
                GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        // Blit errors are only logged; the frame is still submitted to the encoder.
        int err = GLES30.glGetError();
        if (err != GLES30.GL_NO_ERROR) {
            AppLog.warn("ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(err));
        }

        if (recordSurface != null) {
            // Set the presentation time stamp of the encoder frame.
            recordSurface.setPresentationTime(timestamp);
            recordSurface.swapBuffers();
        }

        // Restore previous values.
        windowSurface.makeCurrent();
        // The window is presented last, and its swap result decides whether renderFrame keeps the
        // thread running.
        return windowSurface.swapBuffers();
    }

    // called on thread quit
    private void releaseGl() {
        // Runs after the looper quits: decoder, references, surfaces, programs, FBO objects,
        // blitter and sprite are released in turn while the context is still current.
        hasFrame = false;
        decodeFrame = null;

        if (h264Decoder != null) {
            h264Decoder.release();
        }

        GlUtil.checkGlError("releaseGl start");

        if (contextRef != null) {
            contextRef.clear();     // help gc
            contextRef = null;
        }

        if (viewRef != null) {
            viewRef.clear();        // help gc
            viewRef = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (flatProgram != null) {
            flatProgram.release();
            flatProgram = null;
        }
        if (texProgram != null) {
            texProgram.release();
            texProgram = null;
        }
        if (h264Program != null) {
            h264Program.release();
            h264Program = null;
        }

        int[] value = new int[1];
        if (textureId > 0) {
            value[0] = textureId;
            GLES20.glDeleteTextures(1, value, 0);
            // -1 marks the texture gone so a later check skips it.
            textureId = -1;
        }

        if (framebufferId > 0) {
            value[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, value, 0);
            framebufferId = -1;
        }

        if (depthBuffer > 0) {
            value[0] = depthBuffer;
            GLES20.glDeleteRenderbuffers(1, value, 0);
            depthBuffer = -1;
        }

        if (textureBlitter != null) {
            textureBlitter.release(false);
            textureBlitter = null;
        }

        if (videoSprite != null) {
            videoSprite.release();
            videoSprite = null;
        }

        GlUtil.checkGlError("releaseGl done");
        // Detaching the context lets run release the EGL core right after.
        eglCore.makeNothingCurrent();
    }

    /**
     * Stops recording.
     */
    private void stopMuxer() {
        // Idempotent: with no muxer only the log line runs.
        AppLog.verbose("stopRecording:mMuxer=" + muxer);
        if (muxer != null) {
            muxer.stopRecording();
            muxer = null;
        }
    }

    //<editor-fold desc="postMessage">
    /** Posts the new frame's timestamp. */
    final void postTimestamp(long timestamp) {
        // The 64-bit timestamp is split into its high and low halves for the two int arguments;
        // 0x1_8000_0000 becomes arg1 = 1 and arg2 = 0x80000000.
        if (handler != null) {
            int arg1 = (int) (timestamp >> 32);
            int arg2 = (int) timestamp;
            handler.obtainMessage(2, arg1, arg2).sendToTarget();
        }
    }
    //</editor-fold>

    public static long getFreeSizeMb(String dirPath) {
        // Available bytes divided down to whole megabytes: 2_621_440 free blocks of 4096 bytes
        // gives 10240 MB.
        StatFs stat = new StatFs(dirPath);
        long blockSize = stat.getBlockSizeLong();
        return stat.getAvailableBlocksLong() * blockSize / 1024 / 1024;
    }

    /**
     * Stores the last decoded frame as the last-scene photo.
     */
    final void saveLastScene() {
        // Runs on the caller's thread and saves whatever decodeFrame holds; a null frame or path
        // fails inside saveFrameToFile and is only logged.
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }

        String outputFilePath = null;
        OnTakePhotoCallback callback = null;
        VideoViewExtBak view;
        if (viewRef != null && (view = viewRef.get()) != null) {
            if (context == null) {
                context = view.getContext();
            }
            outputFilePath = view != null ? view.lastSenceFilePath : null;
            callback = view.takePhotoCallback;
        }

        AppLog.debug("catchLastSence: " + outputFilePath);
        // The last-scene flag routes success to onTakePhotoLastSence instead of onTakePhotoDone.
        saveFrameToFile(context, this.decodeFrame, outputFilePath, callback, true);
    }

    /**
     * Toggles the video sprite's viewport flip.
     */
    final void toggleFlip() {
        if (videoSprite != null) {
            // The sprite's flip state flips on each call, so two calls restore the original
            // orientation.
            videoSprite.toggleViewPortFlip();
        }
    }

    /**
     * Toggles the video sprite's viewport mirror.
     */
    final void toggleMirror() {
        if (videoSprite != null) {
            videoSprite.toggleViewPortMirror();
        }
    }

    private void drawScene() {
        GlUtil.checkGlError("draw start");

        // Gray background shows around the video and, on the record paths, inside the encoder
        // viewport under the sprites.
        GLES20.glClearColor(0.2f, 0.2f, 0.2f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // display video
        this.videoSprite.draw(h264Program, projectionMatrix);

        // display overlay
        this.overlaySprite.draw(flatProgram, projectionMatrix);

        // GL errors raised while drawing either sprite are checked once here.
        GlUtil.checkGlError("draw done");
    }

    /**
     * Waits until the render thread has set up its handler.
     */
    final void waitReady() {
        // The loop guards against spurious wakeups; interrupts are swallowed and the wait resumes
        // until run sets ready.
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }

    /**
     * Stops recording and quits this thread's looper.
     */
    private void shutdown() {
        AppLog.info("shutdown");
        // Releases the preview renderer, stops recording with reason -4 and quits the looper; run
        // then continues past Looper.loop to release GL.
        if (previewRenderer != null) {
            previewRenderer.release();
            previewRenderer = null;
        }
        stopEncoder(false, -4);
        outputPath = null;
        // Called on this thread, so myLooper is the render thread's looper.
        Looper.myLooper().quit();
    }

    /**
     * Returns the render thread's Handler, which can be used to post messages.
     */
    final RenderHandler getHandler() {
        return handler;
    }

    /**
     * Quits the recorder thread.
     * <p>
     * Stops capture if in progress.
     */
    final void quitAndJoin() throws InterruptedException {
        // Message 5 leads to shutdown, and join returns after run has released GL; with no handler
        // yet this returns without waiting.
        if (handler != null) {
            handler.sendEmptyMessage(5);
            join();
        }
    }

    /**
     * Packs tightly stored RGB byte triples into opaque ARGB pixels and builds a bitmap from them;
     * returns null on out-of-memory or index errors.
     */
    public static Bitmap rgbToArgb(byte[] data, int[] resolution) {
        try {
            int length = data.length;
            int[] out = new int[length / 3];
            int pos = 0;
            for (int i = 0; i < length; i += 3) {
                // Masks strip the sign extension of Java bytes: bytes 0x80, 0x40, 0x20 give
                // 0xFF804020 even though 0x80 reads as -128.
                out[pos] = 0xFF000000 | (data[i] << 16 & 0x00FF0000) | (data[i + 1] << 8 & 0x0000FF00) | (data[i + 2] & 0X000000FF);
                pos++;
            }
            AppLog.debug("out.len=" + length, "res.len=" + resolution.length, "res=" + resolution[0] + "x" + resolution[1], "size1=" + (length / 3), "size2=" + (resolution[0] * resolution[1]));
            // resolution holds width then height; if length / 3 is below width × height,
            // createBitmap throws ArrayIndexOutOfBoundsException, caught below.
            return Bitmap.createBitmap(out, resolution[0], resolution[1], Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            AppLog.error(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            AppLog.error(e);
        }
        return null;
    }

    public static void scanFile(Context context, File destFile) {
        if (context == null) {
            return;
        }
        // The media scan is posted to the main thread, whatever thread saved the file.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MediaScanTask(context, destFile));
    }

    /**
     * Writes JPEG at quality 100, recycles the bitmap after a successful write, then reports
     * success or code -4 to the callback.
     */
    public static void storeBitmap(Bitmap bitmap, File destFile, OnTakePhotoCallback callback, final boolean isLastSence) {
        FileOutputStream outputStream;
        boolean compressed = false;
        try {
            outputStream = new FileOutputStream(destFile);
            // 保存图片
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // 回收Bitmap空间
            bitmap.recycle();
            compressed = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Success routes by isLastSence; any failure in opening, writing or closing reports -4.
        if (callback != null)
            if (compressed) {
                if (isLastSence) {
                    callback.onTakePhotoLastSence(destFile.getAbsolutePath());
                } else {
                    callback.onTakePhotoDone(destFile.getAbsolutePath());
                }
            } else {
                callback.onTakePhotoFailed(destFile.getAbsolutePath(), -4);
            }
    }

    public static void storeVideoFrame(Context context, VoutFrame frame, File destFile, OnTakePhotoCallback callback, boolean isLastSence) {
        // The scan runs even when conversion returned null, in which case no callback is invoked.
        Bitmap bitmap = rgbToArgb(frame.data, frame.resolution);
        if (bitmap != null) {
            storeBitmap(bitmap, destFile, callback, isLastSence);
        }
        scanFile(context, destFile);
    }

    /**
     * Overload without a photo callback; results are only logged.
     */
    public static void storeVideoFrame(Context context, VoutFrame frame, File destFile, boolean isLastSence) {
        storeVideoFrame(context, frame, destFile, null, isLastSence);
    }

    /* ==========================================================================================
     *
     * INTERNAL
     *
     * ========================================================================================== */

    protected void layoutSprites(int w, int h, int smallDim, float scale) {
        // The video quad is scaled to the full surface and centered; both sprites are rotated 180
        // degrees.
        Sprite video = videoSprite;
        video.setRotation(180.0F);
        video.setColor(0.3f, 0.3f, 0.3f);
        video.setScale(w / 1.0f, h / 1.0f);
        video.setPosition(w / 2.0f, h / 2.0f);

        Sprite overlay = overlaySprite;
        overlay.setColor(0,0,0);
        // The overlay quad is 2 × scale pixels square, so 2x2 with the scale of 1 passed by
        // onSurfaceChanged.
        overlay.setScale(2 * scale, 2 * scale);
        overlay.setRotation(180.0F);
        overlay.setPosition(w / 2.0f, h / 2.0f);
    }

    @Override
    public void onSnapshotDone(SnapshotResult sr) {
        AppLog.debug("===================", sr.lastSence, sr.file);

        Context context = null;
        if (contextRef == null || (context = contextRef.get()) == null) {
            return;
        }

        if (sr == null) {
            return;
        }

        OnTakePhotoCallback callback = null;
        VideoViewExtBak view;
        if (viewRef != null && (view = viewRef.get()) != null) {
            callback = view.takePhotoCallback;
        }

        // The view's photo callback, if any, receives the export outcome.
        GalleryExporter.exportToGallery(context, callback, sr.file.getAbsolutePath());
    }

    @Override
    public void onSnapshotPrepared(SnapshotResult sr) {
        // Only logs the prepared file.
        AppLog.debug("===================", sr.file);
    }

    // ----------

    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // The handler and EGL core are created on this thread before ready is set, so waitReady
        // callers always find a handler.
        handler = new RenderHandler(this);
        // The GLES version actually obtained is read later through getGlVersion in prepareEgl and
        // renderFrame.
        eglCore = new EglCore(null, 3);

        synchronized (lock) {
            ready = true;
            // Wakes a thread blocked in waitReady.
            lock.notify();    // signal waitReady()
        }
        Looper.loop();
        AppLog.info("looper quit");
        // Looper.loop returns only after quit, which shutdown issues, so GL cleanup happens here
        // on the thread that owns the context.
        releaseGl();
        eglCore.release();

        synchronized (lock) {
            // ready goes back to false once the thread is done.
            ready = false;
        }
    }
}
