package hsl.p2pipcam.nativecaller;

import android.graphics.Bitmap;
import android.graphics.Color;

import hsl.p2pipcam.activity.StreamListener;
import hsl.p2pipcam.activity.VideoRenderer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's P2P camera SDK (hsl.p2pipcam.nativecaller, Java over native libraries;
 * not served), with the cameras it reaches: a plain stand-in. Every camera id is a camera that is
 * there. It keeps what the app asks of each camera in a {@link Camera} (the camera's side, which
 * tests read). While a camera's audio is on, the SDK's callback context (BridgeService, a
 * StreamListener) gets 20 ms of 8 kHz mono PCM16 every 20 ms, silence: the camera hears nothing.
 * The camera sends no video; a picture of its stream is a plain grey JPEG and a recording an empty
 * file.
 */
public class DeviceSdk {
	/** One camera as the SDK reaches it. */
	public static class Camera {
		public volatile boolean streaming;
		private volatile boolean talking;
		public volatile String recording;
		public final List<Integer> ptz = new CopyOnWriteArrayList<Integer>();
		public final List<String> params = new CopyOnWriteArrayList<String>();
		public final ByteArrayOutputStream talk = new ByteArrayOutputStream();
		volatile Thread audio;
	}

	private static final Map<Long, Camera> cameras = new ConcurrentHashMap<Long, Camera>();
	private static volatile Object context;

	public static synchronized Camera camera(long id) {
		Camera camera = cameras.get(id);
		if (camera == null) {
			cameras.put(id, camera = new Camera());
		}
		return camera;
	}

	public static void initialize(String param) {
	}

	public static void setCallbackContext(Object callbackContext) {
		context = callbackContext;
	}

	public static void start() {
	}

	public static void release() {
		context = null;
		for (Camera camera : cameras.values()) {
			camera.audio = null;
		}
	}

	public static void setVideoRenderer(long id, VideoRenderer renderer) {
	}

	public static void startPlayStream(long id, int stream, int substream) {
		camera(id).streaming = true;
	}

	public static void stopPlayStream(long id) {
		camera(id).streaming = false;
	}

	public static void setDeviceParam(long id, int command, String json) {
		camera(id).params.add(command + " " + json);
	}

	public static void ptzControl(long id, int code) {
		camera(id).ptz.add(code);
	}

	public static void startAudio(final long id, int mode) {
		final Camera camera = camera(id);
		if (camera.audio != null) {
			return;
		}
		camera.audio = new Thread("camera-audio-" + id) {
			@Override
			public void run() {
				while (camera.audio == this) {
					Object listener = context;
					if (listener instanceof StreamListener) {
						((StreamListener) listener).onAudioData(id, new byte[320], 320);
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		camera.audio.start();
	}

	public static void stopAudio(long id) {
		camera(id).audio = null;
	}

	public static void startTalk(long id) {
		camera(id).talking = true;
	}

	public static void stopTalk(long id) {
		camera(id).talking = false;
	}

	public static void sendTalkData(long id, byte[] data, int length) {
		Camera camera = camera(id);
		if (camera.talking) {
			synchronized (camera.talk) {
				camera.talk.write(data, 0, length);
			}
		}
	}

	/** 1 once the picture is written, 0 with no stream, -1 when the file can't be written. */
	public static int capturePicture(long id, String path) {
		if (!camera(id).streaming) {
			return 0;
		}
		Bitmap picture = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GRAY);
		try (OutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return 1;
		} catch (IOException e) {
			return -1;
		}
	}

	public static int startRecord(long id, String path, int width, int height, int fps) {
		Camera camera = camera(id);
		if (!camera.streaming || camera.recording != null) {
			return 0;
		}
		try {
			new FileOutputStream(path).close();
		} catch (IOException e) {
			return -1;
		}
		camera.recording = path;
		return 1;
	}

	public static int stopRecord(long id) {
		Camera camera = camera(id);
		if (camera.recording == null) {
			return 0;
		}
		camera.recording = null;
		return 1;
	}
}
