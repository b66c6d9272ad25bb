package ipcam;

import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK P2P network: its servers, and the sessions and AV channels between the app
 * and the IP cameras. stubs/native/IOTCAPIs.c and AVAPIs.c hand each native call of the SDK to the
 * static method of the same name here. A camera is reached by its UID once it is on Wi-Fi; any
 * other UID is offline.
 */
public final class TutkNetwork
{
	/** how long a connection takes to be set up, as over a real network */
	static final int CONNECT_MS = 300;
	/** a connect error that TutkConnecter does not retry */
	static final int IOTC_ER_OFFLINE = -16;
	static final int IOTC_ER_SESSION_CLOSED = -14;
	static final int AV_ER_WRONG_PASSWORD = -20009;
	static final int AV_ER_INVALID_INDEX = -20010;
	static final int AV_ER_TIMEOUT = -20011;
	static final int AV_ER_NO_DATA = -20012;
	/** a LAN search result asked for while no search runs (none started, stopped or timed out) */
	static final int IOTC_ER_NO_SEARCH = -1;

	private static final int VERSION = 0x01000000;

	static final class Session
	{
		final SimulatedCamera camera;
		final Set<Integer> channels = new HashSet<Integer>();

		Session(SimulatedCamera camera)
		{
			this.camera = camera;
		}
	}

	private static final Map<String, SimulatedCamera> cameras = new ConcurrentHashMap<String, SimulatedCamera>();
	private static final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private static final Map<Integer, SimulatedCamera.Channel> channels = new ConcurrentHashMap<Integer, SimulatedCamera.Channel>();
	private static final AtomicInteger nextSession = new AtomicInteger();
	private static final AtomicInteger nextChannel = new AtomicInteger();
	/** when the LAN search of IOTC_Search_Device_Start ends (System.currentTimeMillis()) */
	private static volatile long searchEnds;

	public static void add(SimulatedCamera camera)
	{
		cameras.put(camera.uid, camera);
	}

	// ---- IOTCAPIs ----------------------------------------------------------------------------

	public static int IOTC_Initialize2(int port)
	{
		// The port is ignored and 0 is always returned, with nothing set up, unlike the SDK, whose
		// IOTC_Initialize2 starts its networking on that UDP port.
		return 0;
	}

	public static void IOTC_Get_Version(int[] version)
	{
		version[0] = VERSION;
	}

	/**
	 * No log is written in this stub; the SDK writes its IOTC log to this path.
	 */
	public static void IOTC_Set_Log_Path(String path, int maxSize)
	{
	}

	public static int IOTC_Get_SessionID()
	{
		return nextSession.getAndIncrement();
	}

	public static int IOTC_Connect_ByUID_Parallel(String uid, int sid)
	{
		SimulatedCamera camera = uid == null ? null : cameras.get(uid);
		if (camera == null || !camera.online)
			return IOTC_ER_OFFLINE;
		try
		{
			Thread.sleep(CONNECT_MS);
		}
		catch (InterruptedException e)
		{
			return IOTC_ER_OFFLINE;
		}
		sessions.put(sid, new Session(camera));
		return sid;
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info)
	{
		Session s = sessions.get(sid);
		if (s == null || !s.camera.online)
			return IOTC_ER_SESSION_CLOSED;
		byte[] ip = "127.0.0.1".getBytes();
		System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
		info.RemotePort = 10000 + sid;
		info.Mode = 2; // LAN
		info.NatType = 0;
		info.IOTCVersion = VERSION;
		return 0;
	}

	public static int IOTC_Connect_Stop_BySID(int sid)
	{
		// This does nothing here, unlike the SDK, which ends a pending connect for the SID. A
		// connect still in its CONNECT_MS sleep finishes and registers its session.
		return 0;
	}

	public static void IOTC_Session_Close(int sid)
	{
		sessions.remove(sid);
		for (Map.Entry<Integer, SimulatedCamera.Channel> e : channels.entrySet())
			if (e.getValue().sid == sid)
				channels.remove(e.getKey());
	}

	public static int IOTC_Session_Get_Free_Channel(int sid)
	{
		Session s = sessions.get(sid);
		if (s == null)
			return IOTC_ER_SESSION_CLOSED;
		synchronized (s.channels)
		{
			int ch = 1;
			while (!s.channels.add(ch))
				ch++;
			return ch;
		}
	}

	public static int IOTC_Session_Channel_OFF(int sid, int channel)
	{
		Session s = sessions.get(sid);
		if (s == null)
			return IOTC_ER_SESSION_CLOSED;
		synchronized (s.channels)
		{
			s.channels.remove(channel);
		}
		return 0;
	}

	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] count, int timeoutSec)
	{
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		for (SimulatedCamera camera : cameras.values())
		{
			if (!camera.online)
				continue;
			st_LanSearchInfo info = new st_LanSearchInfo();
			info.UID = camera.uid.getBytes();
			info.IP = camera.ip.getBytes();
			info.port = camera.port;
			found.add(info);
		}
		count[0] = found.size();
		return found.toArray(new st_LanSearchInfo[0]);
	}

	public static int IOTC_Search_Device_Start(int timeoutSec, int maxCount)
	{
		searchEnds = System.currentTimeMillis() + timeoutSec * 1000L;
		return 0;
	}

	/** every camera on the network, each time, until the search ends */
	public static st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] count, int maxCount)
	{
		if (System.currentTimeMillis() >= searchEnds)
		{
			count[0] = IOTC_ER_NO_SEARCH;
			return null;
		}
		st_LanSearchInfo[] lan = IOTC_Lan_Search(count, 0);
		st_SearchDeviceInfo[] found = new st_SearchDeviceInfo[lan.length];
		for (int i = 0; i < lan.length; i++)
		{
			found[i] = new st_SearchDeviceInfo();
			found[i].UID = lan[i].UID;
			found[i].IP = lan[i].IP;
			found[i].port = lan[i].port;
		}
		return found;
	}

	public static int IOTC_Search_Device_Stop()
	{
		searchEnds = 0;
		return 0;
	}

	// ---- AVAPIs ------------------------------------------------------------------------------

	public static int avInitialize(int maxChannels)
	{
		return maxChannels;
	}

	public static int avGetAVApiVer()
	{
		return VERSION;
	}

	/**
	 * As with IOTC_Set_Log_Path, the stub writes no AV log.
	 */
	public static void AV_Set_Log_Path(String path, int maxSize)
	{
	}

	public static int avClientStart2(int sid, String user, String pwd, int timeoutSec, int[] servType, int channel, int[] resend)
	{
		Session s = sessions.get(sid);
		if (s == null)
			return IOTC_ER_SESSION_CLOSED;
		if (!s.camera.user.equals(user) || !s.camera.password.equals(pwd))
			return AV_ER_WRONG_PASSWORD;
		// timeoutSec is ignored: this returns at once, where the SDK waits up to that long for the
		// camera. resend is never written, so it may be null, as avClientStart passes it.
		servType[0] = 0;
		return open(s.camera.new Channel(sid, channel));
	}

	public static int avClientStart(int sid, String user, String pwd, int timeoutSec, int[] servType, int channel)
	{
		return avClientStart2(sid, user, pwd, timeoutSec, servType, channel, null);
	}

	public static void avClientStop(int av)
	{
		channels.remove(av);
	}

	public static int avSendIOCtrl(int av, int type, byte[] data)
	{
		SimulatedCamera.Channel c = channels.get(av);
		if (c == null)
			return AV_ER_INVALID_INDEX;
		c.camera().ioctrl(c, type, data);
		return 0;
	}

	public static int avRecvIOCtrl(int av, int[] type, byte[] buf, int maxSize, int timeoutMs)
	{
		SimulatedCamera.Channel c = channels.get(av);
		if (c == null)
			return AV_ER_INVALID_INDEX;
		SimulatedCamera.Packet p = null;
		try
		{
			p = c.responses.poll(timeoutMs, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (p == null)
			return AV_ER_TIMEOUT;
		type[0] = p.type;
		int n = Math.min(maxSize, p.data.length);
		System.arraycopy(p.data, 0, buf, 0, n);
		return n;
	}

	public static int avRecvFrameData2(int av, byte[] buf, int maxSize, int[] outSize, int[] expectedSize, byte[] info, int infoMax,
			int[] outInfoSize, int[] frmNo)
	{
		SimulatedCamera.Channel c = channels.get(av);
		if (c == null)
			return AV_ER_INVALID_INDEX;
		SimulatedCamera.Packet p = c.nextVideoFrame();
		if (p == null)
			return AV_ER_NO_DATA;
		outSize[0] = expectedSize[0] = p.data.length;
		outInfoSize[0] = p.info.length;
		frmNo[0] = p.type;
		System.arraycopy(p.info, 0, info, 0, Math.min(infoMax, p.info.length));
		System.arraycopy(p.data, 0, buf, 0, Math.min(maxSize, p.data.length));
		return p.data.length;
	}

	public static int avCheckAudioBuf(int av)
	{
		SimulatedCamera.Channel c = channels.get(av);
		return c == null ? AV_ER_INVALID_INDEX : c.queuedAudioFrames();
	}

	public static int avRecvAudioData(int av, byte[] buf, int maxSize, byte[] info, int infoMax, int[] frmNo)
	{
		SimulatedCamera.Channel c = channels.get(av);
		if (c == null)
			return AV_ER_INVALID_INDEX;
		SimulatedCamera.Packet p = c.nextAudioFrame();
		if (p == null)
			return AV_ER_NO_DATA;
		frmNo[0] = p.type;
		System.arraycopy(p.info, 0, info, 0, Math.min(infoMax, p.info.length));
		System.arraycopy(p.data, 0, buf, 0, Math.min(maxSize, p.data.length));
		return p.data.length;
	}

	public static int avServStart(int sid, String user, String pwd, int timeoutSec, int servType, int channel)
	{
		Session s = sessions.get(sid);
		if (s == null)
			return IOTC_ER_SESSION_CLOSED;
		// The stub fails at once with AV_ER_TIMEOUT when the camera is not talking on this
		// channel, instead of waiting up to timeoutSec as the SDK does.
		if (!s.camera.isTalkingOn(channel))
			return AV_ER_TIMEOUT;
		return open(s.camera.new Channel(sid, channel));
	}

	public static int avSendAudioData(int av, byte[] data, int size, byte[] info, int infoSize)
	{
		SimulatedCamera.Channel c = channels.get(av);
		if (c == null)
			return AV_ER_INVALID_INDEX;
		c.camera().talk(c, data, size, info);
		return 0;
	}

	public static void avServStop(int av)
	{
		channels.remove(av);
	}

	/**
	 * The stub has an empty body: avServStart never blocks here, so there is no waiting call for
	 * this to end, as the SDK's avServExit would.
	 */
	public static void avServExit(int sid, int channel)
	{
	}

	private static int open(SimulatedCamera.Channel c)
	{
		int av = nextChannel.getAndIncrement();
		channels.put(av, c);
		return av;
	}
}
