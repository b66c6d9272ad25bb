package hsl.p2pipcam.activity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video surface of a camera's live view: the SDK is given it per camera
 * (DeviceSdk.setVideoRenderer) and draws the camera's pictures into it; the view shows black until
 * then.
 */
public class VideoRenderer implements GLSurfaceView.Renderer {
	public interface FrameListener {
	}

	private FrameListener frameListener;

	public VideoRenderer(GLSurfaceView view) {
	}

	public void setFrameListener(FrameListener listener) {
		frameListener = listener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The clear colour is opaque black, so the view shows black until the SDK draws into it.
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport follows the surface's size on every resize or rotation.
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
