package ipcam;

import android.goscam.media.ipc.CParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for an IP camera on the TutkNetwork, reached by its UID with its P2P user and password.
 * It answers the app's ioctrl requests from its own state (messages laid out as AVIOCTRLDEFs reads
 * them), sends H.264 Annex-B video (no real picture: SPS, PPS and IDR on key frames, one slice on
 * the others) and ADTS AAC audio, 16 kHz mono, each frame with the 24-byte frame header, and takes
 * the talk upload. It keeps what it was asked, for tests to see.
 */
public class SimulatedCamera
{
	static final short CODEC_H264 = 0x4E;
	static final short CODEC_AAC = 0x88;
	static final short CODEC_TALK = 0x90;
	static final int AUDIO_FRAME_MS = 64; // 1024 samples at 16 kHz

	public final String uid;
	final String user;
	final String password;
	public final String softVersion;
	private static final AtomicInteger made = new AtomicInteger();
	/** its own address and port on the network, as a LAN search finds them: from the number it was made with */
	final String ip;
	final int port;

	/** on Wi-Fi, so reachable */
	volatile boolean online;
	private String wifiSsid = "";

	/** 0 HD (1280x720, 8 fps), 1 SD (640x480, 10 fps) */
	public volatile int quality;
	public volatile boolean alarmRingPlaying;
	public volatile int clientType = -1;
	public final List<Integer> requests = Collections.synchronizedList(new ArrayList<Integer>());
	public final List<Byte> ptzMoves = Collections.synchronizedList(new ArrayList<Byte>());
	public volatile int audioFramesSent;

	private int talkChannel = -1;
	private final ByteArrayOutputStream talk = new ByteArrayOutputStream();
	private byte[] lastTalk;

	public SimulatedCamera(String uid, String user, String password, String softVersion)
	{
		this.uid = uid;
		this.user = user;
		this.password = password;
		this.softVersion = softVersion;
		int n = made.incrementAndGet();
		ip = "127.1." + (n >> 8 & 0xFF) + "." + (n & 0xFF);
		port = 10000 + n;
		TutkNetwork.add(this);
	}

	/** joins the Wi-Fi network ssid right away */
	public SimulatedCamera joinWifi(String ssid)
	{
		wifiSsid = ssid;
		online = true;
		return this;
	}

	/**
	 * Waits for Wi-Fi setup: listens on a port of this machine for what SmartConnection sends (ssid,
	 * password and user, each ended by NUL) and joins when it names the network ssid with its
	 * password. Returns the port.
	 */
	public int awaitWifiSetup(final String ssid, final String wifiPassword) throws IOException
	{
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread listener = new Thread("camera-setup-" + uid)
		{
			@Override
			public void run()
			{
				byte[] buf = new byte[512];
				try
				{
					while (!online)
					{
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						socket.receive(p);
						String[] fields = new String(p.getData(), 0, p.getLength(), "UTF-8").split("\0", -1);
						if (fields.length >= 2 && fields[0].equals(ssid) && fields[1].equals(wifiPassword))
							joinWifi(ssid);
					}
				}
				catch (IOException e)
				{
					// closed
				}
				finally
				{
					socket.close();
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
		return socket.getLocalPort();
	}

	synchronized boolean isTalkingOn(int channel)
	{
		return talkChannel == channel;
	}

	/** a packet: ioctrl {type, data}, or a frame {number, data, 24-byte header} */
	static final class Packet
	{
		final int type;
		final byte[] data;
		final byte[] info;

		Packet(int type, byte[] data, byte[] info)
		{
			this.type = type;
			this.data = data;
			this.info = info;
		}
	}

	/** an AV channel to this camera: the app's client channel or a talk channel */
	final class Channel
	{
		final int sid;
		final int channel;
		final BlockingQueue<Packet> responses = new LinkedBlockingQueue<Packet>();
		private boolean video, audio;
		private long nextVideoAt, nextAudioAt;
		private int videoFrameNo, sinceKeyFrame, audioFrameNo, queuedAudio;
		private boolean keyFrameNext;

		Channel(int sid, int channel)
		{
			this.sid = sid;
			this.channel = channel;
		}

		SimulatedCamera camera()
		{
			return SimulatedCamera.this;
		}

		synchronized void startVideo(boolean on)
		{
			video = on;
			nextVideoAt = System.currentTimeMillis();
			keyFrameNext = true;
		}

		synchronized void startAudio(boolean on)
		{
			audio = on;
			nextAudioAt = System.currentTimeMillis();
			queuedAudio = 0;
		}

		synchronized void qualityChanged()
		{
			keyFrameNext = true;
		}

		synchronized Packet nextVideoFrame()
		{
			long now = System.currentTimeMillis();
			if (!video || now < nextVideoAt)
				return null;
			int fps = quality == 0 ? 8 : 10;
			nextVideoAt += 1000 / fps;
			boolean key = keyFrameNext || ++sinceKeyFrame >= fps;
			if (key)
			{
				keyFrameNext = false;
				sinceKeyFrame = 0;
			}
			int n = videoFrameNo++;
			ByteArrayOutputStream au = new ByteArrayOutputStream();
			if (key)
			{
				au.write(quality == 0 ? SPS_720P : SPS_480P, 0, SPS_720P.length);
				nal(au, 0x68, 0); // PPS
				nal(au, 0x65, n); // IDR slice
			}
			else
			{
				nal(au, 0x41, n); // slice
			}
			return new Packet(n, au.toByteArray(), header(CODEC_H264, key ? 1 : 0, au.size(), quality, now));
		}

		synchronized int queuedAudioFrames()
		{
			long now = System.currentTimeMillis();
			while (audio && now >= nextAudioAt && queuedAudio < 50)
			{
				queuedAudio++;
				nextAudioAt += AUDIO_FRAME_MS;
			}
			return queuedAudio;
		}

		synchronized Packet nextAudioFrame()
		{
			if (queuedAudio == 0)
				return null;
			queuedAudio--;
			int n = audioFrameNo++;
			byte[] payload = new byte[249]; // 32 kbit/s
			for (int i = 0; i < payload.length; i++)
				payload[i] = (byte) (n + i);
			byte[] frame = Adts.frame(payload, 16000, 1);
			audioFramesSent++;
			return new Packet(n, frame, header(CODEC_AAC, 0, frame.length, 0, System.currentTimeMillis()));
		}
	}

	/** SPS NAL units (baseline profile, level 3.0) announcing 1280x720 and 640x480 */
	private static final byte[] SPS_720P = { 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE4 };
	private static final byte[] SPS_480P = { 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, 0x40 };

	private static void nal(ByteArrayOutputStream out, int type, int... values)
	{
		out.write(new byte[] { 0, 0, 0, 1, (byte) type }, 0, 5);
		for (int v : values)
			out.write(ByteBuffer.allocate(4).putInt(v).array(), 0, 4);
	}

	private static byte[] header(short codec, int flags, int size, int reserve2, long now)
	{
		CParser.FRAMEINFO_t h = new CParser.FRAMEINFO_t();
		h.codec_id = codec;
		h.flags = (byte) flags;
		h.nByteNum = size;
		h.reserve2 = reserve2;
		h.timestamp = (int) now;
		return h.toByteArraryLittle();
	}

	/**
	 * An ioctrl request from the app, by type (as TutkCamera sends them); the answer goes back on the
	 * same channel.
	 */
	void ioctrl(Channel c, int type, byte[] data)
	{
		requests.add(type);
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		switch (type)
		{
		case 511: // video start, 767 stop
		case 767:
			c.startVideo(type == 511);
			break;
		case 768: // audio start, 769 stop
		case 769:
			c.startAudio(type == 768);
			break;
		case 800: // stream quality {ch, quality}
			quality = data[4];
			c.qualityChanged();
			answer(c, 801, 0);
			break;
		case 4097: // PTZ {cmd, speed}
			ptzMoves.add(data[0]);
			break;
		case 952: // alarm ring state
			answer(c, 953, 0, alarmRingPlaying ? 1 : 0);
			break;
		case 957: // alarm ring play, 959 stop
		case 959:
			alarmRingPlaying = type == 957;
			answer(c, 958, 0, alarmRingPlaying ? 1 : 0);
			break;
		case 960: // all parameters
			ByteBuffer b = ByteBuffer.allocate(8 + 6 * 32).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(quality);
			for (String s : new String[] { uid, "", softVersion, softVersion, "IPC", wifiSsid })
			{
				byte[] text = s.getBytes();
				b.put(text).position(b.position() + 32 - text.length);
			}
			c.responses.add(new Packet(961, b.array(), null));
			break;
		case 962: // client type
			clientType = in.getInt();
			answer(c, 963, 0);
			break;
		case 848: // talk start {channel}: the camera opens the channel for the upload
			synchronized (this)
			{
				talkChannel = in.getInt();
				talk.reset();
			}
			break;
		case 849: // talk stop
			synchronized (this)
			{
				talkChannel = -1;
				lastTalk = talk.toByteArray();
				notifyAll();
			}
			break;
		default:
			break;
		}
	}

	private static void answer(Channel c, int type, int... values)
	{
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values)
			b.putInt(v);
		c.responses.add(new Packet(type, b.array(), null));
	}

	/** a piece of the talk upload: AAC data with a frame header of the talk codec */
	synchronized void talk(Channel c, byte[] data, int size, byte[] info)
	{
		if (c.channel == talkChannel && CParser.FRAMEINFO_t.getCodecId(info, 0) == CODEC_TALK)
			talk.write(data, 0, size);
	}

	/** waits until a talk upload has ended, at most timeoutMs */
	public synchronized byte[] awaitTalk(long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (lastTalk == null && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return lastTalk;
	}
}
