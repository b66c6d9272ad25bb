/*
 * Drives a TUTK-based IP camera by building ioctrl request payloads and queueing them as
 * TutkPacket objects on a connecter thread, which opens the IOTC session and AV channel, writes
 * their ids into the shared sessionId and avchannel fields, and then sends the queue one packet at
 * a time. Once the ids are valid, the connecter starts a command receiver that reads device
 * replies, parses them by ioctrl type and hands them to the base class as events. The video,
 * audio, download and upload threads each poll those same shared ids before sending their own
 * start commands. Every thread reports its traffic to the per-second byte counters. Commands
 * issued before connect, or while the connecter is not running, are dropped without any signal.
 */
package android.goscam.media.ipc;

import android.goscam.app.AppImpl;
import android.goscam.dbg.dbg;
import android.goscam.media.AACRecorder;
import android.goscam.media.AACRecorderCallback;
import android.goscam.media.DSP;
import android.goscam.media.OnMediaEventCallback;
import android.goscam.utils.DateTimeUtils;
import android.goscam.utils.StringUtils;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Owns at most one of each worker thread at a time. disconnect stops audio, video and download
 * before the connecter and then throws the connecter away, so the next connect always builds a new
 * one.
 */
public class TutkCamera extends IpCamera {

	private static final boolean DBG_TUTK_CHANNEL = false;

	private static final boolean DBG_TUTK_IOCTRL_RCV = false;

	private static final boolean DBG_TUTK_IOCTRL_SND = false;

	private static final boolean DBG_TUTK_SESSION = false;

	private static final boolean DBG_VIDEO_STREAM_ERROR = false;

	private static final boolean DBG_VIDEO_THREAD = false;

	/**
	 * TUTK ioctrl协议默认音视频通道
	 */
	private static final int DEFAULT_AV_CHANNEL = 0;

	/**
	 * 对讲所在通道
	 */
	protected int speachChannel = -1;

	/**
	 * Millisecond clock cut to an int. Its four bytes are written into bytes 8 to 11 of the talk
	 * audio header.
	 */
	protected int speachTs = 0;

	/**
	 * Sixteen-byte header sent with every talk audio frame. It is static, so all TutkCamera
	 * instances write into the same array. onAACStreamStart fills the whole header and
	 * onAACFrameOutput only rewrites the timestamp bytes.
	 */
	private static final byte[] AUDIO_FRAME_INFO = new byte[16];

	/**
	 * Service channel number passed as the last argument of avClientStart when the downloader
	 * opens its own AV client.
	 */
	private static final int DEFAULT_DOWNLOAD_CHANNEL = 3;

	/**
	 * TUTK会话
	 */
	public int sessionId = -1;

	/**
	 * 音视频流及ioctrl命令所用通道
	 */
	public int avchannel = -1;

	/**
	 * Null until connect and set back to null by disconnect. Every command method checks that it
	 * is non-null and running before queueing, and otherwise sends nothing.
	 */
	private TutkConnecter mConnecter;

	private GosMediaBox mGMBox;

	private TutkAudioStream mAudioStream;

	private TutkVideoStream mVideoStream;

	private TutkDownloader mDownloader;

	private TutkUploader mUploader;

	/**
	 * 传输字节数统计回调
	 */
	private BytesCalculator bytesCalculator;

	/**
	 * Receives one total per second for each direction. The timestamp is the start of the whole
	 * second whose bytes are being reported.
	 */
	public interface BytesCalculator {
		void onBytesIn(long timestamp, int bytes);

		void onBytesOut(long timestamp, int bytes);
	}

	/**
	 * Byte totals of the current one-second window. The lastSec fields hold the start of that
	 * window, rounded down to a whole second.
	 */
	private int bytesOutPerSec = 0;

	private int bytesInPerSec = 0;

	private long lastSecOut = 0;

	private long lastSecIn = 0;

	public void setBytesCalculator(BytesCalculator bytesCalculator) {
		this.bytesCalculator = bytesCalculator;
	}

	/**
	 * Closes the window once at least 1000 ms have passed since its start, reports the old total
	 * under the second just before now, and opens a new window with this call's bytes. Example:
	 * lastSecOut 5000, a call at 6300 with 40 bytes reports (5000, previous total) and leaves
	 * lastSecOut at 6000 with a total of 40. Calls with 0 bytes only flush an idle window.
	 */
	private void calculateBytesOut(int bytes) {
		long now = System.currentTimeMillis();
		if (now - lastSecOut >= 1000) {
			long timestamp = (System.currentTimeMillis() / 1000) * 1000;
			if (bytesCalculator != null) {
				bytesCalculator.onBytesOut(timestamp - 1000, bytesOutPerSec);
			}
			lastSecOut = timestamp;
			bytesOutPerSec = bytes;
		} else {
			bytesOutPerSec += bytes;
		}
	}

	/**
	 * Same windowing as calculateBytesOut, applied to the inbound counters. The receiver, audio
	 * and video threads feed it the sizes they read.
	 */
	private void calculateBytesIn(int bytes) {
		long now = System.currentTimeMillis();
		if (now - lastSecIn >= 1000) {
			long timestamp = (System.currentTimeMillis() / 1000) * 1000;
			if (bytesCalculator != null) {
				bytesCalculator.onBytesIn(timestamp - 1000, bytesInPerSec);
			}
			lastSecIn = timestamp;
			bytesInPerSec = bytes;
		} else {
			bytesInPerSec += bytes;
		}
	}

	/**
	 * 通过uid创建设备,默认p2p用户名admin
	 * 
	 * @param uid
	 * @param password
	 * @deprecated
	 */
	@Deprecated
	public TutkCamera(String uid, String password,
			OnMediaEventCallback callback) {
		// Delegates with the user name admin and push turned off.
		this(uid, "admin", password, callback);
	}

	/**
	 * 通过uid创建设备,默认p2p用户名admin
	 * 
	 * @param uid
	 * @param password
	 * @param pushEnabled
	 * @param callback
	 */
	public TutkCamera(String uid, String password, boolean pushEnabled,
			OnMediaEventCallback callback) {
		this(uid, "admin", password, pushEnabled, callback);
	}

	public TutkCamera(String uid, String username, String password,
			OnMediaEventCallback callback) {
		this(uid, username, password, false, callback);
	}

	/**
	 * 通过uid,用户名,密码创建Tutk设备
	 * 
	 * @param uid
	 * @param username
	 * @param password
	 * @param pushEnabled
	 *            主动推消息
	 * @param callback
	 */
	public TutkCamera(String uid, String username, String password,
			boolean pushEnabled, OnMediaEventCallback callback) {
		// The uid goes through StringUtils.genTutkUid before it reaches the base constructor.
		super(StringUtils.genTutkUid(uid), callback);
		// The native IOTC init runs under the class lock, so two cameras built at the same time
		// never call it at once. Its result is kept in supported.
		synchronized (TutkCamera.class) {
			supported = IOTCAPIs.init();
		}
		p2pUser = username;
		p2pPasswd = password;
		// compareAndSet(!x, x) ends with the flag equal to x either way: it either flips the
		// opposite value or fails because the flag already holds x.
		mPushEnable.compareAndSet(!pushEnabled, pushEnabled);
	}

	@Override
	public void addEventCallback(OnMediaEventCallback callback) {
		super.addEventCallback(callback);
	}

	@Override
	public void removeEventCallback(OnMediaEventCallback callback) {
		super.removeEventCallback(callback);
	}

	@Override
	public P2PVendor getP2PVendor() {
		return P2PVendor.TUTK;
	}

	@Override
	public String getP2PVersion() {
		return IOTCAPIs.version;
	}

	/**
	 * 获取p2p会话信息：远端地址、端口、连接模式、NAT类型、IOTC版本号
	 */
	@Override
	public String getSessionInfo() {
		// Stays null until checkSession has seen a remote IP whose first character is a digit.
		if (mConnecter != null) {
			return mConnecter.mSessionInfo;
		}
		return null;
	}

	/**
	 * 是否已连接
	 */
	@Override
	public boolean isConnnected() {
		if (mConnecter != null) {
			return mConnecter.isConnnected();
		}
		return false;
	}

	@Override
	protected boolean checkSeesion(String uid) {
		if (mConnecter != null) {
			return mConnecter.checkSession(uid);
		}
		return false;
	}

	/**
	 * @return -1:未知,0:P2P,1:Relay,2:Lan
	 */
	@Override
	public int getConnectionMode() {
		// The value comes from St_SInfo.Mode, recorded by checkSession.
		if (mConnecter != null) {
			return mConnecter.getConnectionMode();
		}
		return -1;
	}

	@Override
	public int getConnectionState() {
		if (mConnecter != null) {
			return mConnecter.getConnectionState();
		}
		// 32771 is also the initial state of a new connecter, so having no connecter and having a
		// fresh one report the same value.
		return 32771;
	}

	@Override
	public void connect() {
		dbg.calledBy();

		// A connecter that is not connected is torn down first, so start runs on a new connecter.
		// When already connected, the existing connecter is kept and start is called on it again.
		if (!isConnnected()) {
			disconnect();
		}

		if (mConnecter == null) {
			mConnecter = new TutkConnecter(this);
		}
		mConnecter.start();
	}

	@Override
	public void disconnect() {
		// Streams and the download are stopped while the connecter still exists.
		// setDisconnectedState then sets -32769 on the connecter being dropped. Because the field
		// is cleared right after, getConnectionState afterwards returns 32771.
		if (mAudioStream != null) {
			mAudioStream.stop();
		}
		if (mVideoStream != null) {
			mVideoStream.stop();
		}
		if (mDownloader != null) {
			mDownloader.stopAndStopDownload();
		}

		if (mConnecter != null) {
			mConnecter.stop();
			mConnecter.setDisconnectedState(p2pId);
		}
		mConnecter = null;
	}

	/**
	 * 获取网络认证信息,将通过{@link OnMediaEventCallback} 回调，ioType:968
	 */
	@Override
	public void getAuthenticationInfo() {
		// Request type 967. The receiver parses the answer under type 968.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoReq
					.gen(avchannel);
			mConnecter.send(new TutkPacket(967, send));
		}
	}

	/**
	 * 修改p2p用户名密码
	 * 
	 * @param newUsername
	 * @param newPassword
	 * @return 0:成功, -1:参数无效, -2:未连接
	 */
	@Override
	public int setAuthenticationInfo(String newUsername, String newPassword) {
		// Length checks use the bounds 4–31 for the user and 6–63 for the password, as passed to
		// StringUtils.lengthBetween. A return of 0 only means the request was queued. The device
		// answers with type 966.
		if (!StringUtils.lengthBetween(newUsername, 4, 31)
				|| !StringUtils.lengthBetween(newPassword, 6, 63)) {
			return -1;
		}

		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoReq
					.gen(newUsername, newPassword);
			mConnecter.send(new TutkPacket(965, send));
			return 0;
		}
		return -2;
	}

	/**
	 * 释放底层资源
	 */
	@Override
	public void release() {
		super.release();
	}

	/**
	 * 获取当前视频帧宽度
	 */
	@Override
	public int getVideoWidth() {
		// These getters read the video thread's public fields. width, height and fps are set only
		// when a non-key frame arrives whose quality differs from the previous frame, so they can
		// stay 0 during a stream.
		if (mVideoStream != null && mVideoStream.isRunning()) {
			return mVideoStream.width;
		}
		return 0;
	}

	/**
	 * 获取当前视频帧高度
	 */
	@Override
	public int getVideoHeight() {
		if (mVideoStream != null && mVideoStream.isRunning()) {
			return mVideoStream.height;
		}
		return 0;
	}

	/**
	 * 获取当前视频码率
	 */
	@Override
	public int getVideoBitRate() {
		if (mVideoStream != null && mVideoStream.isRunning()) {
			return mVideoStream.bitrate;
		}
		return 0;
	}

	/**
	 * 当前视频帧率
	 */
	@Override
	public int getVideoFrameRate() {
		if (mVideoStream != null && mVideoStream.isRunning()) {
			return mVideoStream.fps;
		}
		return 0;
	}

	/**
	 * 音频采样率
	 */
	@Override
	public int getAudioSampleRate() {
		return 16000;
	}

	/**
	 * 音频码率
	 */
	@Override
	public int getAudioBitRate() {
		return 44100;
	}

	/**
	 * 当前视频是否运行中
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isVideoOn() {
		return mVideoStream != null && mVideoStream.isRunning();
	}

	/**
	 * 启动视频流，结果通过{@link OnMediaEventCallback} 回调
	 */
	@Override
	public void startVideo() {
		// One TutkVideoStream is kept for the camera's lifetime and started again on every call.
		if (mVideoStream == null) {
			mVideoStream = new TutkVideoStream(this);
		}
		mVideoStream.start();
	}

	/**
	 * 停止视频流
	 */
	@Override
	public void stopVideo() {
		if (mVideoStream != null) {
			mVideoStream.stop();
		}
	}

	/**
	 * 未实现
	 */
	@Override
	public void snapshotRemote(int ch, int qua) {
	}

	/**
	 * 未实现
	 */
	@Override
	public void startRemoteRecording(int ch, int qua, int apiReserve) {
	}

	/**
	 * 未实现
	 */
	@Override
	public void stopRemoteRecording() {
	}

	/**
	 * 未实现
	 */
	@Override
	public void snapshot(int ch, int qua) {
	}

	/**
	 * 未实现
	 */
	@Override
	public void startSdcardRecording(int ch, int qua, int apiReserve) {
	}

	/**
	 * 未实现
	 */
	@Override
	public void stopSdcardRecording() {
	}

	/**
	 * 未实现
	 * 
	 * @param duration
	 */
	@Override
	public void setRecordingTimeLen(int duration) {
	}

	/**
	 * 离线检测未实现，始终返回true
	 */
	@Override
	public boolean isOffline() {
		return true;
	}

	/**
	 * 未实现
	 * 
	 * @param apiReserve
	 */
	@Override
	public void getRecordingTimeLen(int apiReserve) {
	}

	@Override
	@Deprecated
	public void resetPassword(String oldPassword, String newPassword) {
	}

	/**
	 * 判当前音频是否运行中
	 * 
	 * @return ture or false
	 */
	@Override
	public boolean isAudioOn() {
		return mAudioStream != null && mAudioStream.isRunning();
	}

	/**
	 * 启动音频流，结果通过{@link OnMediaEventCallback} 回调
	 */
	@Override
	public void startAudio() {
		// Like startVideo, reuses a single audio thread object.
		if (mAudioStream == null) {
			mAudioStream = new TutkAudioStream(this);
		}
		mAudioStream.start();
	}

	/**
	 * 停止音频流
	 */
	@Override
	public void stopAudio() {
		if (mAudioStream != null) {
			mAudioStream.stop();
		}
	}

	/**
	 * 判断设备端是否正在接收语音对讲
	 * 
	 * @return true or false
	 */
	@Override
	public boolean isSpeaking() {
		// True only for an uploader created by startSpeaker. Alarm ring uploads have mIsSpeaker
		// false and never count.
		return mUploader != null && mUploader.mIsSpeaker
				&& mUploader.isRunning();
	}

	/**
	 * 开启实时语音对讲
	 */
	@Override
	public void startSpeaker() {
		// Talk audio is read from speaker_temp.aac in the temp working directory. The uploader
		// records the file length when it is built, so the data must be in place before this call.
		// The old uploader is stopped and unregistered first, so two uploaders never both receive
		// events.
		final String audioPath = AppImpl.getWorkingDir("temp")
				.concat("speaker_temp.aac");
		if (mUploader != null) {
			mUploader.stop();
			removeEventCallback(mUploader);
		}
		mUploader = new TutkUploader(this, audioPath, true);
		addEventCallback(mUploader);
		// Registering as an event callback lets the uploader see type 850 replies and end early
		// when the device reports -1.
		mUploader.start();
	}

	/**
	 * 关实时语音对讲
	 */
	@Override
	public void stopSpeaker() {
		// Unlike stopUploadAlarmRing, the reference is kept, so isSpeaking falls back to the
		// uploader's running flag.
		if (mUploader != null) {
			mUploader.stop();
			removeEventCallback(mUploader);
		}
	}

	/**
	 * 设置告警推送开关
	 * 
	 * @param pushEnable
	 *            推送开关
	 */
	@Override
	public void setPushEnable(boolean pushEnable) {
		// Same set-to-value idiom as the constructor. The receiver drops type 964 pushes while
		// this flag is false.
		mPushEnable.compareAndSet(!pushEnable, pushEnable);
	}

	/**
	 * 向设备端声明app客户端类型
	 * 
	 * @param clientType
	 */
	@Override
	public void setClientType(int clientType) {
		// Request 962, answered as 963. The connecter also calls this with 1 right after each new
		// connection.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetAndriodAlarmMsgReq
					.gen(clientType);
			mConnecter.send(new TutkPacket(962, send));
		}
	}

	/**
	 * 查询告警铃声状态，通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void isAlarmRingPlaying() {
		// Sends the same type 952 request as getAlarmRingIndex. Both are answered by a single 953
		// reply.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(952, send));
		}
	}

	/**
	 * 开启本地告警铃声播放
	 */
	@Override
	public void startPlayAlarmRing() {
		// Start (957) and stop (959) share the same payload builder and differ only in type. The
		// reply to either is parsed as 958.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(957, send));
		}
	}

	/**
	 * 关闭本地告警铃声播放
	 */
	@Override
	public void stopPlayAlarmRing() {
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(959, send));
		}
	}

	@Override
	public void isAlarmCtrlEnabled() {
		// Request 948, answered as 949.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmControlReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(948, send));
		}
	}

	@Override
	public void setAlarmCtrl(boolean enabled) {
		// The boolean is sent as 1 or 0 with type 946. The reply comes back as 947.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmControlReq
					.parseContent(avchannel, enabled ? 1 : 0);
			mConnecter.send(new TutkPacket(946, send));
		}
	}

	/**
	 * 获取移动侦测是否开启,通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void isMotionDetectEnable() {
		// Request 806, answered as 807.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(806, send));
		}
	}

	/**
	 * 开启/关闭本地移动侦测
	 * 
	 * @param enable
	 */
	@Override
	public void setMotionDetect(int enable) {
		dbg.i("setMotionDetect:", enable);
		// Request 804, answered as 805.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.gen(
					avchannel, enable);
			mConnecter.send(new TutkPacket(804, send));
		}
	}

	/**
	 * 获取告警铃声索引号，通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void getAlarmRingIndex() {
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(952, send));
		}
	}

	/**
	 * 设置告警铃声
	 * 
	 * @param ringIndex
	 */
	@Override
	public void setAlarmRingIndex(int ringIndex) {
		if (mConnecter != null && mConnecter.isRunning()) {
			// Unlike the other alarm requests, the payload carries only the ring index and no
			// channel.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingReq
					.parseContent(ringIndex);
			mConnecter.send(new TutkPacket(950, send));
		}
	}

	/**
	 * 上传告警铃声
	 */
	@Override
	public void startUploadAlarmRing(String path) {
		if (mUploader != null) {
			mUploader.stop();
		}
		// mIsSpeaker false makes the uploader use start type 954 and stop type 956, and watch for
		// 955 replies.
		mUploader = new TutkUploader(this, path, false);
		addEventCallback(mUploader);
		mUploader.start();

	}

	/**
	 * 停止告警铃声上传
	 */
	@Override
	public void stopUploadAlarmRing() {
		// Clears the reference, so a later upload or talk always builds a new uploader.
		if (mUploader != null) {
			mUploader.stop();
			removeEventCallback(mUploader);
			mUploader = null;
		}
	}

	@Override
	public void getAllParam() {
		// Request 960, answered as 961. This type is pushed back onto the queue when its send
		// fails.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(960, send));
		}
	}

	/**
	 * 获取设备能力值
	 */
	@Override
	public void getDeviceAbility() {
		// Request 969. The receiver turns the 970 reply into new camera abilities before
		// dispatching it.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityReq
					.gen(avchannel);
			mConnecter.send(new TutkPacket(969, send));
		}
	}

	@Override
	public void getDeviceInfo() {
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 816, answered as 817.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq
					.parseContent();
			mConnecter.send(new TutkPacket(816, send));
		}
	}

	@Override
	public void getVideoMode() {
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 882, answered as 883.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq
					.parseContent(avchannel);
			mConnecter.send(new TutkPacket(882, send));
		}
	}

	@Override
	public void setVideoMode(int mode) {
		// The mode is cut to one byte. Request 880 is answered as 881.
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq
					.parseContent(avchannel, (byte) mode);
			mConnecter.send(new TutkPacket(880, send));
		}
	}

	/**
	 * Header layout: bytes 0–1 hold 144 little-endian, byte 2 holds 12, byte 3 the low byte of
	 * speachChannel, bytes 4–7 zero, bytes 8–11 the start time little-endian, bytes 12–15 zero.
	 */
	@Override
	public void onAACStreamStart() {
		dbg.e("recorder start 001!!!");

		speachTs = (int) System.currentTimeMillis();

		System.arraycopy(Packet.shortToByteArray_Little((short) 144), 0, AUDIO_FRAME_INFO, 0, 2);
		AUDIO_FRAME_INFO[2] = (byte) 12;

		AUDIO_FRAME_INFO[3] = (byte) speachChannel;
		AUDIO_FRAME_INFO[4] = (byte) 0;

		System.arraycopy(new byte[3], 0, AUDIO_FRAME_INFO, 5, 3);
		System.arraycopy(Packet.intToByteArray_Little(speachTs), 0, AUDIO_FRAME_INFO, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(0), 0, AUDIO_FRAME_INFO, 12, 4);
		dbg.i("recorder start!!!");
	}

	@Override
	public void onAACFrameOutput(byte[] data) {
		// The timestamp is written one byte at a time, lowest byte first, leaving the rest of the
		// header as set at stream start. Example: 0x12345678 becomes 78 56 34 12. Frames are sent
		// only while both sessionId and speachChannel are non-negative, and the native return
		// value is what gets counted as bytes out.
		speachTs = (int) DateTimeUtils.gmtMills();
		if (sessionId >= 0 && speachChannel >= 0) {
			AUDIO_FRAME_INFO[8] = (byte) (speachTs & 0xff);
			AUDIO_FRAME_INFO[9] = (byte) (speachTs >>> 8 & 0xff);
			AUDIO_FRAME_INFO[10] = (byte) (speachTs >>> 16 & 0xff);
			AUDIO_FRAME_INFO[11] = (byte) (speachTs >>> 24 & 0xff);

			int ret = AVAPIs.avSendAudioData(speachChannel, data, data.length,
					AUDIO_FRAME_INFO, AUDIO_FRAME_INFO.length);
			calculateBytesOut(ret);
			dbg.i("avSendAudioData : " + data.length + ", ret=" + ret);
		} else {
			dbg.w("speak: fail !!!channelId : " + speachChannel
					+ ", sessionId=" + sessionId);
		}
	}

	@Override
	public void onAACStreamStop() {
		dbg.e("recorder stop!!!");
	}

	@Override
	public void sendPtzCtrl(AVIOCTRLDEFs.ENUM_PTZCMD code) {
		// Both public overloads reduce to the byte code and go through the queue.
		sendPtzCtrl(code.CODE);
	}

	@Override
	public void sendPtzCtrl(IpCamera.Ptz code) {
		sendPtzCtrl(code.CODE);
	}

	@Override
	protected void sendPtzCtrl(byte code) {
		dbg.i("ptz=" + code);
		if (mConnecter != null && mConnecter.isRunning()) {
			// PTZ command type 4097 with a second byte of 1. The receiver dispatches 4097 replies
			// with a null result.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(code,
					(byte) 1);
			mConnecter.send(new TutkPacket(4097, send));
		}
	}

	/**
	 * [异步]设置视频清晰度，具体效果由设备软件决定
	 * 
	 * @param q
	 *            视频清晰度
	 */
	@Override
	public void setQuality(IpCamera.Quality q) {
		dbg.i("quality=" + q, q.CODE);
		if (mConnecter != null && mConnecter.isRunning()) {
			// Uses channel 0 rather than avchannel. The device answers with 801.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
					.parseContent(0, q.CODE);
			mConnecter.send(new TutkPacket(800, send));
		}
	}

	@Override
	public void setManaulRecord(int iManualRecord) {
		dbg.i("manaulRecord="
				+ (iManualRecord == 0 ? "close" : "open"));
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 983. The reply 984 is parsed by SMsgAVIoctrlSetManualRecordResp.prese.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordReq.gen(0,
					iManualRecord);
			mConnecter.send(new TutkPacket(983, send));
		}
	}

	/**
	 * 设置人体感应
	 */
	@Override
	public void SetPirdetect(final int i) {
		dbg.i("SetPirdetect=" + (i == 0 ? "close" : "open"));
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 991, answered as 992.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetPirDetectReq.gen(0, i);
			mConnecter.send(new TutkPacket(991, send));
		}
	}

	@Override
	public void getPridetect() {
		dbg.i("getPridetect");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 993, answered as 994.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetPirDetectReq.gen(0);
			mConnecter.send(new TutkPacket(993, send));
		}
	}

	/**
	 * 获取实时wifi状态，通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void getWifiParams() {
		dbg.i("getWifiParams");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 836, answered as 837.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.gen();
			mConnecter.send(new TutkPacket(836, send));
		}
	}

	/**
	 * 设置wifi参数
	 * 
	 * @param newWifissid
	 *            明文
	 * @param newWifipasswd
	 *            明文
	 */
	@Override
	public void setWifiParams(String newWifissid, String newWifipasswd) {
		dbg.i("setWifiParams:ssid=" + newWifissid);
		if (mConnecter != null && mConnecter.isRunning()) {
			// The SSID and password are passed as given, with two trailing zero arguments. Request
			// 834 is answered as 835.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.gen(newWifissid,
					newWifipasswd, 0, 0);
			mConnecter.send(new TutkPacket(834, send));
		}
	}

	/**
	 * 获取某天事件列表，通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void getEventListByDay(String day, int type) {
		dbg.i("getEventListByDay:" + day + " type:" + type);
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 973, answered as 974.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListReq.gen(day,
					type);
			mConnecter.send(new TutkPacket(973, send));
		}
	}

	/**
	 * 获取某月事件列表，通过{@link OnMediaEventCallback}回调
	 */
	@Override
	public void getEventList() {
		dbg.i("getEventListByMonth");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 971, answered as 972. Like 960, it is put back on the queue when its send
			// fails.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListReq
					.gen(0);
			mConnecter.send(new TutkPacket(971, send));
		}
	}

	/**
	 * 开始下载某事件录像
	 * 
	 * @param event
	 *            某事件
	 */
	@Override
	public boolean getRecordFileStart(String event) {
		// Refuses while the downloader thread is running. true means the 975 request was queued,
		// not that the device accepted it. The reply comes as 976.
		if (mConnecter != null && mConnecter.isRunning()) {
			if (isDownloading()) {
				return false;
			}

			dbg.i("getGetRecordFileStart:" + event);
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartReq.gen(0,
					event);
			mConnecter.send(new TutkPacket(975, send));
			return true;
		}
		return false;
	}

	/**
	 * 下载事件到本地，断开连接时将取消下载
	 * 
	 * @param event
	 *            事件
	 * @param savePath
	 *            保存路径
	 */
	@Override
	public boolean downloadEvent(String event, String savePath) {
		// Double-checked creation under the camera's lock keeps concurrent callers from building
		// two downloaders. download itself refuses while a transfer is running or a save file is
		// still pending.
		if (!TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(event)) {
			if (mDownloader == null) {
				synchronized (this) {
					if (mDownloader == null) {
						mDownloader = new TutkDownloader(this);
					}
				}
			}
			return mDownloader.download(savePath, event);
		}
		return false;
	}

	@Override
	public boolean isDownloading() {
		// Reads the field once into a local, so a concurrent stopDownloadEvent that nulls it
		// cannot cause a null dereference here.
		TutkDownloader downloader = mDownloader;
		if (downloader != null) {
			synchronized (this) {
				return downloader.isDownloading();
			}
		}
		return false;
	}

	/**
	 * 停止下载当前事件
	 */
	@Override
	public void stopDownloadEvent() {
		// Sends stop request 977, stops the thread, deletes the partial file and drops the
		// downloader, so the next download builds a new thread. The downloader also calls this
		// from its own thread when a transfer fails.
		getRecordFileStop();
		if (mDownloader != null) {
			mDownloader.stopAndStopDownload();
		}
		mDownloader = null;
	}

	/**
	 * 发送重传数据列表给设备端
	 */
	@Override
	public void getReTransport(boolean busy, List<Integer> retransportList) {
		// busy true with a list of packet numbers asks for a resend. After the last round, busy
		// false with null is sent once. Request 989 is answered as 990, which the receiver routes
		// to onReTransport instead of dispatching.
		dbg.i("getReTransport: ", busy, " size:"
				+ (retransportList == null ? 0 : retransportList.size()));
		if (mConnecter != null && mConnecter.isRunning()) {
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportReq.gen(0,
					busy, retransportList);
			mConnecter.send(new TutkPacket(989, send));
		}
	}

	/**
	 * 处理设备端的重传应答，失败时停止下载
	 */
	@Override
	protected void onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlBaseResp base) {
		TutkDownloader downloader = mDownloader;
		if (downloader == null) {
			return;
		}
		AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp) base;
		// A result of 0 releases the downloader's wait. Any other result aborts the whole
		// download.
		if (resp.result == 0) {
			downloader.onReTransport();
		}
		// 重传失败停止传输
		else {
			dbg.e("onReTransport : error");
			downloader.stopAndStopDownload();
		}
	}

	@Override
	public void getRecordFileStop() {
		dbg.i("getRecordFileStop");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 977, answered as 978.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStopReq.gen(0);
			mConnecter.send(new TutkPacket(977, send));
		}
	}

	/**
	 * 删除事件
	 */
	@Override
	public void delRecordFile(String event) {
		dbg.i("delRecordFile:" + event);
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 981, answered as 982.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileReq
					.gen(event);
			mConnecter.send(new TutkPacket(981, send));
		}
	}

	/**
	 * 获取SD卡信息，通过{@link OnMediaEventCallback}回调<br>
	 */
	@Override
	public void getStorageInfo() {
		dbg.i("getStorageInfo");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 985, answered as 986.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoReq.gen(0);
			mConnecter.send(new TutkPacket(985, send));
		}
	}

	/**
	 * 格式化SD卡
	 */
	@Override
	public void formatStorage() {
		dbg.i("formatStorage");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 987, answered as 988.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageReq.gen(0);
			mConnecter.send(new TutkPacket(987, send));
		}
	}

	@Override
	public void getTemp() {
		dbg.i("getTemp");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Request 1001, answered as 1002.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamReq
					.parseContent(0);
			mConnecter.send(new TutkPacket(1001, send));
		}
	}

	@Override
	public void setTemp(int iChannel, int iIsEnable, double fMinTemperature,
			double fMaxTemperature) {
		dbg.i("setTemp");
		if (mConnecter != null && mConnecter.isRunning()) {
			// Passes a fixed -1.0 as the third value between the flag and the bounds. Request 999
			// is answered as 1000.
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamReq
					.parseContent(iChannel, iIsEnable, -1.0, fMinTemperature,
							fMaxTemperature);
			mConnecter.send(new TutkPacket(999, send));
		}
	}

	/**
	 * type is passed as the ioctrl type of avSendIOCtrl and data as its payload. A send that
	 * returns 0 is counted as 4 plus the payload length.
	 */
	public class TutkPacket {
		public TutkPacket(int type, byte[] data) {
			this.data = data;
			this.type = type;
		}

		public byte[] data;
		public int type;
	}

	/********************************* base threads *******************************************/

	private static abstract class TutkThread extends P2PThread<TutkCamera> {

		/**
		 * Threads start with session and channel at -1 and copy the camera's ids once
		 * checkAvChannelAlive succeeds.
		 */
		public TutkThread(TutkCamera camera) {
			super(camera, -1, -1);
		}

		public TutkThread(TutkCamera camera, int channelId, int session) {
			super(camera, channelId, session);
		}
		
		@Override
		protected boolean restartable() {
			return false;
		}

		/**
		 * 等待会话及通道建立，超时后派发事件
		 */
		protected boolean checkAvChannelAlive(final String tag,
				final String p2pId, int delayTime) {
			// Polls for a session and channel with delays of 1, 2, 4, 8 and 16 seconds, which is
			// 31 s per round. After each round, subclasses that do not allow a timeout raise
			// delayTime as an event and give up. The command receiver keeps waiting forever, and
			// its retry count wraps from 10 back to 1. An interrupt also returns true, so callers
			// go on with whatever ids are set at that point. A stop returns false within 100 ms, so
			// a start waiting for this thread to end is not held up.
			int retryCount = 0;
			while (true) {
				int i = 1;
				try {
					do {
						if (!running) {
							return false;
						}
						if ((getCamera().sessionId >= 0 && getCamera().avchannel >= 0)
								|| Thread.interrupted()) {
							return true;
						}
						dbg.i(tag + " waiting for connection...",
								getCamera().sessionId,
								getCamera().avchannel, p2pId, "retryCount="
										+ retryCount, "retry=" + i);
						for (int t = 0; t < i * 10 && running; t++) {
							Thread.sleep(100);
						}
						i *= 2;
					} while (i < 32);
					retryCount++;
					if (!checkAvChannelAliveAllowTimeout()) {
						// The event type is the caller's delayTime: 8 for audio, 3 for video, 13
						// for uploads. Threads that do not allow a timeout return here after the
						// first round, so the extra argument is always 1 for them.
						getCamera().dispatchEvent(p2pId, delayTime, null, retryCount);
						dbg.i("dispatchEvent:", p2pId, delayTime, retryCount);
						return false;
					}
				} catch (Exception e) {
					dbg.e(e);
					return false;
				}
				if (retryCount >= 10) {
					retryCount = 1;
				}
			}
		}

		/**
		 * Catching the interrupt clears the thread's interrupt flag, so loops that test
		 * Thread.interrupted afterwards keep going.
		 */
		protected void sleep(String threadName, long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				dbg.i(threadName, millis);
			}
		}

		protected void sleepLittle() {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Only the command receiver returns true and keeps waiting past a round.
		 */
		protected boolean checkAvChannelAliveAllowTimeout() {
			return false;
		}
	}

	/********************************* base threads *******************************************/

	private static class TutkConnecter extends TutkThread {

		/**
		 * Set when a pass first has both a session and a channel. Cleared by a reset or by a
		 * disconnect-class send error.
		 */
		private final AtomicBoolean isConnnected = new AtomicBoolean(false);

		/**
		 * Holds the last value passed to updateConnectionSate, or -32769 after
		 * setDisconnectedState.
		 */
		private final AtomicInteger mConnectState = new AtomicInteger(32771);

		/**
		 * Replaced only when the session or channel numbers differ from the ones it captured.
		 */
		private TutkCmdReceiver mReceiver;

		/**
		 * p2p连接类型
		 */
		private int connectedMode = -1;

		private String mSessionInfo;

		private int mRetryCounter = 1;

		private int mRetryDelayed = 0;

		/**
		 * FIFO shared between the threads that call send and the connecter thread that drains it.
		 * All access goes through its own lock.
		 */
		private final LinkedList<TutkPacket> mSendList = new LinkedList<TutkPacket>();

		TutkConnecter(TutkCamera camera) {
			super(camera);
		}

		/**
		 * Ignores p2pId and, unlike updateConnectionSate, dispatches no event.
		 */
		public void setDisconnectedState(String p2pId) {
			mConnectState.set(-32769);
		}

		public int getConnectionMode() {
			return connectedMode;
		}

		public boolean isConnnected() {
			return isConnnected.get();
		}

		public int getConnectionState() {
			return mConnectState.get();
		}

		/**
		 * Each state change is also dispatched as an event, with the state value as the event
		 * type.
		 */
		private void updateConnectionSate(String p2pId, int connectionState) {
			mConnectState.set(connectionState);
			if (getCamera() != null) {
				getCamera().dispatchEvent(p2pId, connectionState, null);
			}
		}

		private boolean createSession(String p2pId) {

			// Reset on every call, so each reconnect starts from the shortest wait again.
			mRetryCounter = 1;
			mRetryDelayed = 1;

			// Retries the P2P connect until it succeeds, the thread stops, or it is interrupted.
			// On error codes that checkIfRecreateSession rejects, the thread stops for good. On
			// others it waits 1000 × delay + 3000 ms, where the delay grows 1, 3, 9, 27 and then
			// stays. After about ten tries it raises a timeout event on every further failure but
			// keeps retrying.
			while (running && session < 0 && !Thread.interrupted()) {
				sleepLittle();
				try {
					// The result is written to the camera even when negative. Other threads wait
					// for a value of zero or more, so they keep polling through failures.
					session = IOTCAPIs.IOTC_Connect_ByUID_Parallel(p2pId,
							IOTCAPIs.IOTC_Get_SessionID());
					getCamera().sessionId = session;
					if (session < 0) {
						boolean reInitSession = checkIfRecreateSession(p2pId, session);
						if (reInitSession) {
							updateConnectionSate(p2pId, 32771);
							// With the delay sequence 1, 3, 9, 27, 27, the waits are 4 s, 6 s, 12
							// s, 30 s and then 30 s each time.
							int timeout = 1000 * mRetryDelayed + 3000;
							Thread.sleep(timeout);
							updateConnectionSate(p2pId, 32770);
						} else {
							// Codes that rule out a retry end the connecter. The loop still
							// updates the counters below and then exits on running being false,
							// returning false.
							updateConnectionSate(getCamera().p2pId, -32769);
							isConnnected.set(false);
							running = false;
						}
						// The counter starts at 1 and grows through ten failures. From the
						// eleventh failure on, event 33024 is dispatched after every failed
						// attempt.
						if (mRetryCounter <= 10) {
							mRetryDelayed = Math.min(mRetryDelayed * 3, 27);
							mRetryCounter++;
						} else {
							Log.d("trace", "createSession重试超时");
							getCamera().dispatchEvent(p2pId, 33024, null);
						}
						continue;
					}

					updateConnectionSate(p2pId, 32772);
					// Refreshes mSessionInfo and connectedMode. Its return value is ignored here.
					checkSession(p2pId);
				} catch (InterruptedException e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
					running = false;
				}
				break;
			}
			return running && session >= 0;
		}

		private boolean createAvChannel(String p2pId, String p2pUser,
				String p2pPasswd) {

			int i = 1;
			int[] nResend = new int[] { -1 };
			int[] srvType = new int[1];

			while (running && channel < 0 && !Thread.interrupted()) {
				sleepLittle();
				try {
					// avClientStart2 with a 20 s timeout. As with the session, the result is
					// published to the camera even when negative.
					channel = AVAPIs.avClientStart2(session, p2pUser, p2pPasswd, 20, srvType, 0, nResend);
					getCamera().avchannel = channel;
					if (channel < 0) {
						updateConnectionSate(p2pId, 32774);
						Thread.sleep(i * 1000);
						updateConnectionSate(p2pId, 32773);
						// The waits go 1, 2, 4, 8 and then 16 s. From the fifth failure on, every
						// attempt waits 16 s and dispatches 33024.
						if (i <= 8) {
							i *= 2;
						} else {
							Log.d("trace", "createAvChannel重试超时");
							getCamera().dispatchEvent(p2pId, 33024, null);
						}
						continue;
					}
					updateConnectionSate(p2pId, 32775);
				} catch (InterruptedException e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
					running = false;
				}
				break;
			}
			return running && channel >= 0;
		}

		public boolean checkSession(String p2pId) {
			St_SInfo info = new St_SInfo();
			// mode is indexed by info.Mode: 0 P2P, 1 relay, 2 LAN, matching getConnectionMode.
			// Session info is recorded only when the remote IP starts with a digit. A failed check
			// dispatches 29 and returns false, which makes the run loop reset the connection.
			int ret = IOTCAPIs.IOTC_Session_Check(session, info);
			String mode[] = new String[] { "P2P", "RLY", "LAN" };
			if (ret == IOTCAPIs.IOTC_ER_NoERROR) {
				if (('0' <= info.RemoteIP[0] && info.RemoteIP[0] <= '9')) {
					StringBuilder sb = new StringBuilder();
					sb.append("remote=" + new String(info.RemoteIP).trim())
							.append(", port=" + info.RemotePort).append(", mode=" + mode[info.Mode])
							.append(", NAT=" + (int) info.NatType).append(", IOTCVersion=" + Integer.toHexString(info.IOTCVersion));
					connectedMode = info.Mode;
					mSessionInfo = sb.toString();
				}
			} else {
				dbg.i("checkSession-> ret = " + ret);
				getCamera().dispatchEvent(p2pId, 29, null);
				return false;
			}
			return true;
		}

		private void sendDataDelay(String p2pId) {
			byte[] value = new byte[2];
			// Type 255 with a two-byte zero payload, sent right after connecting. It is counted as
			// 6 bytes, following the 4-plus-payload rule.
			int res = AVAPIs.avSendIOCtrl(channel, 255, value);
			getCamera().calculateBytesOut(6);
			dbg.d("ioctrl-send: " + p2pId, session, channel, "INNER_SND_DATA_DELAY:255", res, value[0], value[1]);
		}

		private void checkPtz(String p2pId, int ptz) {
			// Sends the same PTZ command as sendPtzCtrl, but straight on the channel without going
			// through the queue.
			byte[] value = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(((byte) ptz), (byte) 1);
			int res = AVAPIs.avSendIOCtrl(channel, 4097, value);
			getCamera().calculateBytesOut(12);
			dbg.d("ioctrl-send: " + p2pId, session, channel, "ptz:4097", res);
		}

		private void getCameraInfo(String p2pId, int ptz) {
			byte[] value = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(((byte) ptz), (byte) 1);
			int res = AVAPIs.avSendIOCtrl(channel, 4097, value);
			getCamera().calculateBytesOut(12);
			dbg.d("ioctrl-send: " + p2pId, session, channel, "ptz:4097", res);
		}

		/**
		 * Packets are queued under the list lock and taken one at a time by the connecter thread.
		 */
		public void send(TutkPacket packet) {
			synchronized (mSendList) {
				mSendList.add(packet);
			}
		}

		@Override
		public void run() {
			if (getCamera() == null) {
				running = false;
				dbg.e("getCamera = null!");
				return;
			}

			final String p2pId = getCamera().p2pId;

			if (p2pId == null) {
				running = false;
				dbg.e("p2pId = null!");
				return;
			}
			dbg.d("[p2p-start]: " + p2pId);

			// A null user or password is replaced by getStringNotNull before the connect calls.
			final String p2pUser = getStringNotNull(getCamera().p2pUser);
			final String p2pPasswd = getStringNotNull(getCamera().p2pPasswd);

			// Clearing the flag first ensures the first successful pass takes the false-to-true
			// branch and announces the connection.
			isConnnected.compareAndSet(true, false);
			int soTimeout = 0;
			while (running && !Thread.interrupted()) {

				TutkCamera camera = getCamera();
				if (camera == null
						|| !createSession(p2pId) || !createAvChannel(p2pId, p2pUser, p2pPasswd)) {
					break;
				}

				/*
				 * 当session更新时才更新receiver,其余情况receiver不主动终止自身
				 */
				if (mReceiver == null || mReceiver.isConnectionChanged(session, channel)) {
					if (mReceiver != null) {
						mReceiver.stop();
					}
					mReceiver = new TutkCmdReceiver(getCamera());
					mReceiver.start();
				}

				// Runs once per connection: dispatches state 32769, sends the type 255 packet, and
				// queues client type 1, which goes out on a later pass.
				if (isConnnected.compareAndSet(false, true)) {
					updateConnectionSate(p2pId, 32769);
					sendDataDelay(p2pId);

					// 设置告警推送端类型
					getCamera().setClientType(1);
				}

				try {
					TutkPacket packet = null;
					try {
						synchronized (mSendList) {
							// removeFirst throws on an empty list. The empty catch leaves packet
							// null, which selects the idle branch.
							packet = mSendList.removeFirst();
						}
					} catch (Exception e) {
					}
					if (packet == null) {
						// While idle, the session is checked about every 800 ms. A failed check
						// frees both ids, and the next pass reconnects.
						if (!checkSession(p2pId)) {
							resetChannelAndSession(p2pId);
							continue;
						}
						Thread.sleep(800);
						// 空闲时每3个周期刷新一次发送流量统计
						if (++soTimeout > 2) {
							camera.calculateBytesOut(0);
							soTimeout = 0;
						}
						continue;
					}
					int res = AVAPIs.avSendIOCtrl(channel, packet.type, packet.data);
					// Only a result of exactly 0 is counted as bytes out. Positive results skip
					// the error path without being counted.
					if (res == 0) {
						camera.calculateBytesOut(4 + packet.data.length);
					}
					if (res < 0) {
						// Only the all-param and month-event requests are pushed back to the tail
						// of the queue on a send error. Other commands are dropped.
						checkIfResent(channel, packet, res);
						// Only the three disconnect codes listed in checkIfReconnect reset the
						// session. Other send errors just drop or re-queue the packet.
						if (checkIfReconnect(channel, packet, res)) {
							resetChannelAndSession(p2pId);
						}
						Thread.sleep(100);
						continue;
					}
					// Packets go out at least 100 ms apart, so ten queued commands take a second
					// or more.
					Thread.sleep(100);
					handleIOCtrlSendOK(channel, packet);
				} catch (InterruptedException e) {
					e.printStackTrace();
					dbg.e(p2pId, "sid=" + session, "ch=" + channel, e);
				}
			}
			// Commands still queued when the connecter ends are discarded. The channel is freed
			// before its session.
			if (mReceiver != null) {
				mReceiver.stop();
			}

			synchronized (mSendList) {
				mSendList.clear();
			}
			freeChannel();
			freeSession(p2pId);
		}

		/**
		 * After this, the next pass creates a new session and channel. The receiver is replaced
		 * only if the new numbers differ from the old ones, since isConnectionChanged compares
		 * values.
		 */
		private void resetChannelAndSession(final String p2pId) {
			freeChannel();
			freeSession(p2pId);
			isConnnected.compareAndSet(true, false);
			dbg.i("IOTC_reconnect:session->-1,channel->-1");
		}

		private void freeChannel() {
			if (channel >= 0) {
				AVAPIs.avClientStop(channel);
				dbg.i("avClientStop", channel);
				// The camera's field is cleared only if it still holds this channel, so a newer
				// value is left alone.
				if (getCamera() != null && getCamera().avchannel == channel) {
					getCamera().avchannel = -1;
				}
				channel = -1;
			}
		}

		private void freeSession(final String p2pId) {
			if (session >= 0) {
				// Stops the pending connect for this session id, then closes the session.
				int ret = IOTCAPIs.IOTC_Connect_Stop_BySID(session);
				dbg.i("IOTC_Connect_Stop_BySID: "+ret, p2pId);
				IOTCAPIs.IOTC_Session_Close(session);
				if (getCamera() != null && getCamera().sessionId == session) {
					getCamera().sessionId = -1;
				}
				session = -1;
			}
		}

		private void handleIOCtrlSendOK(int avIndex, TutkPacket tutkPacket) {
		}

		private void checkIfResent(int avIndex, TutkPacket tutkPacket, int res) {
			// Re-queued packets go to the tail, behind any commands issued since, and are retried
			// with no limit on attempts.
			if (tutkPacket.type == 960
					|| tutkPacket.type == 971) {
				synchronized (mSendList) {
					mSendList.addLast(tutkPacket);
				}
			}
		}

		private boolean checkIfReconnect(int avIndex, TutkPacket tutkPacket, int what) {
			switch (what) {
			case -20010:
			case -20015:
			case -20016:
				break;
			default:
				return false;
			}

			// Dispatches -32769 and clears the connected flag. The caller then frees both ids.
			updateConnectionSate(getCamera().p2pId, -32769);

			dbg.w("checkIfReconnect -> IOTYPE_P2P_DISCONNECTED");
			isConnnected.set(false);
			return true;
		}

		private boolean checkIfRecreateSession(final String p2pId, final int res) {
			// These five connect errors stop the connecter for good. Any other negative code leads
			// to a retry.
			switch (res) {
			case -22:
			case -24:
			case -23:
			case -19:
			case -16:
				return false;
			default:
				return true;
			}
		}
	}

	/**
	 * Receives a recorded event file over its own AV client channel. Each packet carries a 28-byte
	 * header with the packet number, file length, chunk length and offset. The file is sized from
	 * the first packet, and chunks are written at their offsets. Missing packet numbers are
	 * collected and fetched again in retransmission rounds.
	 */
	private static class TutkDownloader extends TutkThread {

		/**
		 * Receive buffer of 10 KiB. A header claiming a longer chunk is rejected by
		 * isPacketInBounds.
		 */
		private static final int TUTK_FILEPKT_CONTENT_SIZE = 1024 * 10;

		/**
		 * The check runs before the increment, so rounds numbered 0 to 30 are allowed, 31 in all,
		 * and the next round aborts.
		 */
		private static final int CAN_RETRANS_TIEMS = 30;

		/**
		 * 3 s without a good packet ends the receive phase.
		 */
		private static final int DOWNLOAD_TIME_OUT = 3000;

		/**
		 * Time to wait for the device's 990 answer before a round is abandoned.
		 */
		private static final int WAIT_RETRANS_TIME = 10000;

		/**
		 * At most 100 packet numbers are requested per round.
		 */
		private static final int RETRANS_PAKEGES_BUFFER_SIZE = 100;

		private int downloadChannel = -1;

		private RandomAccessFile mAccessFile;

		private File mSaveFile;

		private String fileName;

		private String p2pId;

		private AtomicBoolean mWaitRetransport;

		private int mSvrChannel = -1;

		private int hasReTransTimes;

		/**
		 * Makes stopAndStopDownload act once per run. run resets it at the start.
		 */
		private boolean mHasSentDownladFailed = false;

		public TutkDownloader(TutkCamera camera) {
			super(camera);
			// Copied here and again at the start of run, so the session in force when the transfer
			// starts is the one used.
			session = getCamera().sessionId;
			channel = -1;
		}

		/**
		 * 开始下载事件
		 * 
		 * @param savePath
		 *            保存路径
		 */
		public boolean download(String savePath, final String event) {
			// Accepted only when the thread is idle and the previous save file has been released.
			if (!running && mSaveFile == null) {
				fileName = event;
				mSaveFile = new File(savePath);
				start();
				return true;
			}
			return false;
		}

		/**
		 * 停止下载并且删除当前下载的临时文件
		 */
		public void stopAndStopDownload() {
			// Deletes the partial file, sends stop request 977, stops the download AV client and
			// dispatches 28 with the deleted path, or null if there was no file. The file work is
			// done under the downloader's own lock.
			if (mHasSentDownladFailed) {
				return;
			}
			stop();
			String savePath = null;
			synchronized (this) {
				try {
					releaseAccessFile();
					if (mSaveFile != null) {
						savePath = mSaveFile.getAbsolutePath();
						mSaveFile.delete();
						mSaveFile = null;
					}

					if (getCamera() != null) {
						getCamera().getRecordFileStop();
					}
					AVAPIs.avClientStop(channel);
					channel = -1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHasSentDownladFailed = true;
			getCamera().dispatchEvent(p2pId, 28, null, savePath);
		}

		private void releaseAccessFile() {
			if (mAccessFile != null) {
				try {
					mAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mAccessFile = null;
			}
		}

		public boolean isDownloading() {
			return running;
		}

		/**
		 * 设备端已应答重传请求，结束等待
		 */
		public void onReTransport() {
			// Clears the wait flag of the round in progress. Before the first round the flag is
			// null and nothing happens.
			if (mWaitRetransport != null) {
				mWaitRetransport.compareAndSet(true, false);
			}
		}

		/**
		 * Seven little-endian ints at byte offsets 0, 4, 8, 12, 16, 20 and 24, 28 bytes in all.
		 * The last packet is the one whose number equals the total.
		 */
		private static class FilePktHeader {

			public static final int SIZEOF_FILEPKTHEADER = 28;

			int total_packet_num;

			int curr_packet_no;

			int total_file_length;

			int curr_packet_length;

			int curr_packet_offset;

			int[] reserved = null;

			FilePktHeader(byte[] fileheader) {
				reserved = new int[2];
				reset(fileheader);
			}

			public void reset(byte[] fileHeader) {
				total_packet_num = Packet.byteArrayToInt_Little(fileHeader, 0); // 数组下标指针递加每次4位
				curr_packet_no = Packet.byteArrayToInt_Little(fileHeader, 4);
				total_file_length = Packet.byteArrayToInt_Little(fileHeader, 8);
				curr_packet_length = Packet.byteArrayToInt_Little(fileHeader, 12);
				curr_packet_offset = Packet.byteArrayToInt_Little(fileHeader, 16);
				reserved[0] = Packet.byteArrayToInt_Little(fileHeader, 20);
				reserved[1] = Packet.byteArrayToInt_Little(fileHeader, 24);
			}

			@Override
			public String toString() {
				return String.format("total_packet_num:%s curr_packet_no:%s total_file_length:%s curr_packet_length:%s curr_packet_offset:%s isLast:%s",
								total_packet_num, curr_packet_no, total_file_length, curr_packet_length, curr_packet_offset,
								total_packet_num == curr_packet_no);
			}
		}

		/**
		 * 事件下载：接收文件分包，写入文件并对丢失的分包请求重传
		 */
		@Override
		public void run() {
			mHasSentDownladFailed = false;
			final String threadName = Thread.currentThread().getName() + "-download";
			p2pId = getCamera().p2pId;
			session = getCamera().sessionId;
			dbg.i(threadName, " Start", p2pId);
			String strDebug = "";
			strDebug += threadName;
			strDebug += "start";
			strDebug += p2pId;
			Log.d("trace", strDebug);

			final String p2pUser = getStringNotNull(getCamera().p2pUser);
			final String p2pPasswd = getStringNotNull(getCamera().p2pPasswd);

			// The result is not checked. If no channel was opened, the receive calls fail and the
			// 3 s timeout ends the phase.
			createDownloadChannel(p2pId, p2pUser, p2pPasswd);

			byte[] pktContent = new byte[TUTK_FILEPKT_CONTENT_SIZE];
			int[] expectSize = new int[1];
			int[] pktSize = new int[1];
			int[] frmNum = new int[1];
			int[] pktNum = new int[1];
			byte[] pkgHeader = new byte[28];
			FilePktHeader pkgHeaderBean = new FilePktHeader(pkgHeader);

			int previousPackNo = 0;

			int currentPkgs = 0;

			int count = 0;

			int currentProgress = 0;

			boolean isFirstPackage = true;

			int totalPkgs = 0;

			int currentPackNo = 0;

			// Without a save file the transfer is stopped. mAccessFile then stays null, and run
			// returns at the check below.
			if (mSaveFile == null) {
				stopAndStopDownload();
			}
			if (mSaveFile != null && mSaveFile.getParentFile() == null) {
				mSaveFile.mkdir();
			}

			try {
				if (mSaveFile != null && !mSaveFile.exists()) {
					mSaveFile.createNewFile();
				}
				// Opens the target file for reading and writing, so writes can seek to any offset.
				mAccessFile = new RandomAccessFile(mSaveFile, "rw");
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (mAccessFile == null) {
				Log.d("trace", "create file fail");
				dbg.i("create file fail");
				return;
			}
			Set<Integer> retransportSet = new HashSet<Integer>();
			long detectTime = 0;
			while (running && !Thread.interrupted()) {
				int ret = AVAPIs.avRecvFrameData2(channel, pktContent, pktContent.length, pktSize, expectSize, pkgHeader, FilePktHeader.SIZEOF_FILEPKTHEADER, frmNum, pktNum);
				// 超时的处理
				if (isTimeout(detectTime)) {
					break;
				}
				if (ret > 0) {

					pkgHeaderBean.reset(pkgHeader);

					Log.d("trace", "headerInfo=" + pkgHeaderBean);
					dbg.i("headerInfo:", pkgHeaderBean);
					// Despite its name, this holds the file length in bytes. Progress is bytes
					// written over file length: 51200 of 204800 gives 25.
					currentPkgs = pkgHeaderBean.total_file_length;
					if (isFirstPackage) {
						try {
							if (pkgHeaderBean.total_file_length >= 0) {
								// Sizing the file from the first packet's header lets later
								// offsets pass the bounds check and leaves gaps for retransmitted
								// chunks.
								mAccessFile.setLength(pkgHeaderBean.total_file_length);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						totalPkgs = pkgHeaderBean.total_packet_num;
						isFirstPackage = false;
					}
					// Example: with a file length of 204800, a chunk at offset 204000 with length
					// 1024 ends at 205024 and is skipped.
					if (!isPacketInBounds(pkgHeaderBean, pktContent.length)) {
						dbg.w("invalid packet header:", pkgHeaderBean);
						continue;
					}
					currentPackNo = pkgHeaderBean.curr_packet_no;
					// 漏包检测：记录跳过的包号
					while ((currentPackNo - previousPackNo) > 1) {
						previousPackNo++;
						retransportSet.add(previousPackNo);
						Log.d("trace", "下载中段丢包号:" + previousPackNo);
						dbg.w("下载中段丢包号:" + previousPackNo);
					}
					// A packet that arrives late clears its own pending entry.
					if (retransportSet.contains(currentPackNo)) {
						retransportSet.remove(currentPackNo);
					}
					previousPackNo = pkgHeaderBean.curr_packet_no;

					byte[] pieces = new byte[pkgHeaderBean.curr_packet_length];
					System.arraycopy(pktContent, 0, pieces, 0, pkgHeaderBean.curr_packet_length);
					try {
						count = writeFile(pkgHeaderBean, count, pieces);
					} catch (IOException e) {
						e.printStackTrace();
						detectTime = 0;
						continue;
					}
					currentProgress = updatePorgress(currentPkgs, count, currentProgress);
					// The receive phase ends on the packet whose number equals the total count,
					// even if earlier numbers are still missing.
					if (pkgHeaderBean.total_packet_num == pkgHeaderBean.curr_packet_no) {
						break;
					}
					detectTime = 0;
				} else if (ret != -20012) {
					if (detectTime == 0) {
						detectTime = System.currentTimeMillis();
					}
				} else if (ret != -20015 && ret != -20016) {
					if (detectTime == 0) {
						detectTime = System.currentTimeMillis();
					}
				} else {
					stopAndStopDownload();
				}
			}
			// Requires that at least one packet header has been seen. Example: total 50 with the
			// last packet seen at 46 queues 47 to 50 before the retransmission rounds.
			if (totalPkgs != 0 && currentPackNo != 0) {
				// Packets after the last one seen, up to the total, are queued for retransmission
				// too.
				while (((totalPkgs - currentPackNo) > 0) && running
						&& !Thread.interrupted()) {
					currentPackNo++;
					retransportSet.add(currentPackNo);
					Log.d("trace", "下载后段丢:" + previousPackNo);
					dbg.i("下载后段丢 :" + previousPackNo);
				}
				while (retransportSet.size() > 0 && running
						&& !Thread.interrupted()) {
					count = doReTransport(pktContent, expectSize, pktSize, frmNum,
							pktNum, pkgHeader, pkgHeaderBean, count,
							currentPkgs, currentProgress, retransportSet);
				}
				// Sent once after the rounds, with busy false and no list.
				getCamera().getReTransport(false, null);
			} else {
				// Nothing usable arrived, so the download is stopped from this thread.
				getCamera().stopDownloadEvent();
			}
			Log.d("trace", "download success");
			dbg.i("download success");
			releaseAccessFile();
			// Event 27 is dispatched only when no packet is still missing. Otherwise the transfer
			// is stopped and the partial file deleted.
			if (retransportSet.size() == 0) {
				getCamera().dispatchEvent(p2pId, 27, null, currentProgress);
			} else {
				getCamera().stopDownloadEvent();
			}
			// Clearing the save file and running flag lets download accept a new event on this
			// same object.
			mSaveFile = null;
			running = false;
			AVAPIs.avClientStop(channel);
			Log.d("trace", "avClientStop");
			dbg.i("avClientStop");
			channel = -1;

			Log.d("trace", threadName + "Exit");
			dbg.i(String.format("[%s] Exit", threadName));
		}

		/**
		 * A detectTime of 0 means no failure timer is running.
		 */
		private boolean isTimeout(long detectTime) {
			if (detectTime != 0 && System.currentTimeMillis() - detectTime > DOWNLOAD_TIME_OUT) {
				String strTag = "传输超时";
				dbg.w(strTag);
				strTag = "传输超时" + "," + (System.currentTimeMillis() - detectTime);
				Log.d("trace", strTag);
				return true;
			}
			return false;
		}

		/**
		 * The chunk must fit the receive buffer and lie inside the pre-sized file. The long cast
		 * keeps, for example, offset 2147483000 plus 10240 from wrapping to a negative int.
		 */
		private boolean isPacketInBounds(FilePktHeader header, int capacity) {
			if (header.curr_packet_length < 0 || header.curr_packet_length > capacity
					|| header.curr_packet_offset < 0) {
				return false;
			}
			if (mAccessFile == null) {
				return true;
			}
			try {
				return (long) header.curr_packet_offset + header.curr_packet_length <= mAccessFile.length();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Returns the running total of bytes written, which drives progress. With no open file it
		 * returns the total unchanged.
		 */
		private int writeFile(FilePktHeader header, int count, byte[] pieces) throws IOException {
			if (mAccessFile == null) {
				return count;
			}
			mAccessFile.seek(header.curr_packet_offset);
			mAccessFile.write(pieces);
			return count + header.curr_packet_length;
		}

		/**
		 * One round: takes up to 100 numbers from the set in HashSet order, asks the device for
		 * them, waits for the 990 answer, then receives until the set is empty or 3 s pass without
		 * data. Returns the updated byte total, or 0 when the round aborts.
		 */
		private int doReTransport(byte[] pktContent, int[] expectSize, int[] pktSize, int[] frmNum,
				int[] pktNum, byte[] pkgHeader, FilePktHeader pkgHeaderBean, int count, int currentPkgs, int currentProgress, Set<Integer> mRetransmissionSet) {
			String strDebug = "第" + hasReTransTimes + "次重传";
			Log.d("trace", strDebug);
			if (hasReTransTimes > CAN_RETRANS_TIEMS) {
				getCamera().stopDownloadEvent();
				return 0;
			}
			hasReTransTimes++;
			List<Integer> down = null;

			int waitTime = WAIT_RETRANS_TIME;
			// Sizes the list to what will be taken: 100 for large sets, otherwise the whole set.
			if (mRetransmissionSet.size() > RETRANS_PAKEGES_BUFFER_SIZE) {
				down = new ArrayList<Integer>(RETRANS_PAKEGES_BUFFER_SIZE);
			} else {
				down = new ArrayList<Integer>(mRetransmissionSet.size());
			}
			Iterator<Integer> iterator = mRetransmissionSet.iterator();
			for (int number = 0; iterator.hasNext() && number < RETRANS_PAKEGES_BUFFER_SIZE; number++) {
				down.add(iterator.next());
			}

			getCamera().getReTransport(true, down);
			dbg.i("启动重传");
			Log.d("trace", "启动重传");
			// The flag is created on the first round and set back to true on later ones.
			// onReTransport clears it when the answer arrives.
			if (mWaitRetransport == null) {
				mWaitRetransport = new AtomicBoolean(true);
			} else {
				mWaitRetransport.compareAndSet(false, true);
			}
			while (mWaitRetransport.get() && running && !Thread.interrupted()) {
				try {
					// The wait runs in 20 ms steps, so 500 steps without an answer stop the
					// download.
					if (waitTime <= 0) {// 重传超时,停止
						getCamera().stopDownloadEvent();
						return 0;
					}
					Log.d("trace", "接收命令延时：" + waitTime);
					Thread.sleep(20);
					waitTime -= 20;
				} catch (InterruptedException e) {
					getCamera().stopDownloadEvent();
					e.printStackTrace();
				}
			}
			dbg.i("开始重传");
			Log.d("trace", "开始重传");
			long detectTime = 0;
			while (running && !Thread.interrupted()) {
				int ret = AVAPIs.avRecvFrameData2(channel, pktContent, pktContent.length, pktSize, expectSize, pkgHeader, FilePktHeader.SIZEOF_FILEPKTHEADER, frmNum,
						pktNum);
				// The timeout applies only to failed receives. A run of good packets never ends
				// the round early.
				if (ret < 0 && isTimeout(detectTime)) {
					break;
				}
				if (ret <= 0) {
					if (detectTime == 0) {
						detectTime = System.currentTimeMillis();
					}
					continue;
				}
				pkgHeaderBean.reset(pkgHeader);
				dbg.i("headerInfo:", pkgHeaderBean);
				if (!isPacketInBounds(pkgHeaderBean, pktContent.length)) {
					dbg.w("invalid packet header:", pkgHeaderBean);
					continue;
				}
				byte[] pieces = new byte[pkgHeaderBean.curr_packet_length];
				System.arraycopy(pktContent, 0, pieces, 0,
						pkgHeaderBean.curr_packet_length);
				try {
					count = writeFile(pkgHeaderBean, count, pieces);
				} catch (IOException e) {
					e.printStackTrace();
					detectTime = 0;
					continue;
				}
				// Removing by number also drops packets the device sends that were not in this
				// round's list but are still in the set.
				mRetransmissionSet.remove(pkgHeaderBean.curr_packet_no);
				dbg.i("重新接收:" + pkgHeaderBean.curr_packet_no,
						"count:" + count, "curr length:"
								+ pkgHeaderBean.curr_packet_length);
				Log.d("trace", "重新接收:" + pkgHeaderBean.curr_packet_no + ",count:"
						+ count + ",curr length:"
						+ pkgHeaderBean.curr_packet_length);
				if (mRetransmissionSet.size() == 0) {
					Log.d("trace", "丢包传输完成");
					break;
				}
				// The result is not stored, so each later packet compares against the progress
				// value run passed in.
				updatePorgress(currentPkgs, count, currentProgress);
				detectTime = 0;
			}
			return count;
		}

		private int updatePorgress(int currentPkgs, int count,
				int currentProgress) {
			// Dispatches 26 below 100 and 27 at 100 or more, and only when progress rises.
			// Example: 153600 of 204800 bytes gives 75, dispatched as 26 if the last value was
			// lower.
			if (count != 0 && currentPkgs != 0) {
				int progress = (int) (((float) count / (float) currentPkgs) * 100f);
				if (currentProgress < progress) {
					currentProgress = progress;
					if (currentProgress < 100) {
						getCamera().dispatchEvent(p2pId, 26, null, currentProgress);
					} else {
						getCamera().dispatchEvent(p2pId, 27, null, currentProgress);
					}
				}
			}
			return currentProgress;
		}

		private boolean createDownloadChannel(String uuid, String user, String password) {
			int times = 1;

			int[] nResend = new int[] { 1 };
			int[] srvType = new int[1];

			// Retries about every 10 ms with no limit until a channel opens, the thread stops or
			// it is interrupted. Any exception ends the thread.
			while (running && channel < 0 && !Thread.interrupted()) {
				sleepLittle();
				try {
					channel = AVAPIs.avClientStart(session, user, password, 20, srvType,
							DEFAULT_DOWNLOAD_CHANNEL);
					dbg.d(uuid, "sid=" + session, "ch=" + channel, "srvType=" + srvType[0],
							"nResend=" + nResend[0]);

					if (channel < 0) {
						if (times <= 32) {
							times = times * 2;
						}
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					dbg.e(uuid, "sid=" + session, "ch=" + channel, e);
					running = false;
				}
				break;
			}
			return running && channel >= 0;
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}

		protected boolean checkDownloadChannelAlive(final String tag, final String p2pId, int delayTime) {
			int i = 1;
			try {
				do {
					if ((getCamera().sessionId >= 0 && channel >= 0) || Thread.interrupted()) {
						return true;
					}
					dbg.i(tag + " waiting for connection...", getCamera().sessionId, channel, p2pId, "retryCount=" + 0, "retry=" + i);
					// Waits 1, 2, 4, 8 and 16 s, 31 s in all, then dispatches delayTime with an
					// extra argument of 1 and gives up.
					Thread.sleep(i * 1000);
					i *= 2;
				} while (i < 32);
				getCamera().dispatchEvent(p2pId, delayTime, null, 1);
				dbg.i("dispatchEvent:", p2pId, delayTime, 1);
				return false;
			} catch (Exception e) {
				dbg.e(e);
				return false;
			}
		}

	}

	/**
	 * Receives device audio on the shared AV channel after sending start type 768. Each frame is
	 * dispatched and, while recording is active, written to the media box. Stop type 769 is sent
	 * at the end.
	 */
	private static class TutkAudioStream extends TutkThread {

		static final int AUDIO_BUF_SIZE = 1024;

		private int sleepCount = 0;

		private int continueCount = 0;

		private int restartCount = 0;

		/**
		 * Bytes read in the current one-second window. It is reset when the window rolls over.
		 */
		long mBytesCounter = 0;

		long mCurrTimeMs = 0;

		public TutkAudioStream(TutkCamera camera) {
			super(camera);
		}

		@Override
		public void start() {
			super.start();
		}

		private void initCount() {
			sleepCount = 0;
			continueCount = 0;
			restartCount = 0;
		}

		@Override
		public void run() {
			final String threadName = Thread.currentThread().getName() + "-audio";
			final String p2pId = getCamera().p2pId;

			dbg.i(threadName, " Start", p2pId);

			byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];
			byte[] audioInfoBuffer = new byte[24];
			int[] frmNum = new int[1];

			// If the wait fails, event 8 is dispatched and the thread ends without sending start.
			if (!checkAvChannelAlive(threadName, p2pId, 8)) {
				running = false;
				return;
			}

			session = getCamera().sessionId;
			channel = getCamera().avchannel;
			dbg.i("audio: ", session, channel);
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);

			int ret = -1;

			if (channel >= 0) {
				int timewait = 100;
				int starting = 0;
				// Sends 768 every 100 ms until it succeeds. Once five attempts have been made,
				// event 10 is dispatched and running is cleared, which ends this loop and skips
				// the receive loop.
				while (running && !Thread.interrupted() && ret < 0) {
					ret = AVAPIs.avSendIOCtrl(channel, 768, send);
					starting++;
					getCamera().calculateBytesOut(12);
					dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTART:768", ret, "running=" + running);
					if (starting >= 5) {
						getCamera().dispatchEvent(p2pId, 10, null);
						running = false;
					}
					sleep(threadName, timewait);
				}
			}
			// Always passes 1, whatever the camera's audioGainMode.
			DSP.nativeDspCtrl(1);

			// avchannel is read again on every pass, so a reconnect that changes the channel is
			// followed. The loop ends when the channel is freed to -1.
			while (running
					&& !Thread.interrupted()
					&& getCamera() != null
					&& (channel = getCamera().avchannel) >= 0) {
				if ((ret = AVAPIs.avCheckAudioBuf(channel)) < 0) {
					dbg.w(threadName, "avCheckAudioBuf=" + ret);
					break;
				}

				// With fewer than 3 buffered frames, the thread waits 120 ms instead of reading.
				if (ret < 3) {
					sleep(threadName, 120);
					continue;
				}

				ret = AVAPIs.avRecvAudioData(channel, audioBuffer,
						AUDIO_BUF_SIZE, audioInfoBuffer, 24, frmNum);
				// -20010, -20015 and -20016 dispatch 22 with the code and end the thread. -20012,
				// -20013, -20014 and other non-positive results are skipped.
				if (ret == -20010) {
					dbg.i(String.format("[%s] Session cant be used anymore", threadName));
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret == -20012 || ret == -20013) {
					continue;
				} else if (ret == -20014) {
					dbg.e(String.format("[%s] Audio frame losed", threadName));
					continue;
				} else if (ret == -20015) {
					dbg.e(String.format("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE", threadName));
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret == -20016) {
					dbg.e(String.format("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT", threadName));
					getCamera().dispatchEvent(p2pId, 22, null, ret);
					break;
				} else if (ret <= 0) {
					dbg.i("nothing to do for ret:", ret);
					continue;
				}
				int readCount = ret;
				getCamera().calculateBytesIn(readCount);
				byte[] content = new byte[readCount];
				System.arraycopy(audioBuffer, 0, content, 0, readCount);
				final AVFrame audioFrame = new AVFrame(frmNum[0], (byte) 0, audioInfoBuffer, content, readCount);
				GosMediaBox.DATA_HEAD head = new GosMediaBox.DATA_HEAD();

				getCamera().dispatchAudioFrame(p2pId, audioFrame);
				// Audio passes false to checkGMBRecording, while video passes its key-frame flag.
				// The 28-byte head uses data type 1 for audio.
				if (getCamera().checkGMBRecording(false)) {
					head.iKeyFrame = 1;
					head.iDataSize = readCount;
					head.iDataType = 1;
					head.gs_frameRate_samplingRate = audioFrame.getSamplerate();
					// Masking gives the unsigned value. A timestamp of -1 becomes 4294967295.
					head.lTime = audioFrame.timestamp & 0xffffffffL;
					head.gs_video_cap = audioFrame.frmNo;
					head.gs_reserved = audioFrame.reserve2;
					getCamera().writeGMBFrame(GosMediaBox.DATA_HEAD.toBytes(head), 28, content, readCount);
				}
				continueCount++;
				if (mCurrTimeMs == 0) {
					mBytesCounter = 0;
					mCurrTimeMs = System.currentTimeMillis();
				}
				if (System.currentTimeMillis() - mCurrTimeMs >= 1000) {
					mCurrTimeMs = System.currentTimeMillis();
					mBytesCounter = 0;
				}
				mBytesCounter += readCount;
			}

			dbg.i(String.format("[%s] Exit", threadName));

			// The stop command is skipped when isAudioOn reports true, so a thread restarted in
			// the meantime keeps the device sending.
			if (getCamera() != null
					&& (channel = getCamera().avchannel) >= 0
					&& !getCamera().isAudioOn()) {
				byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
				ret = AVAPIs.avSendIOCtrl(channel, 769, data);
				getCamera().calculateBytesOut(12);
				dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTOP:769", ret);
			}
		}

		/**
		 * 重新发送音频开启命令
		 */
		private void restart(String threadName, byte[] audioBuffer) {
			dbg.w("restart audioThread");
			// Resends start type 768 using the given buffer as payload and counts the restart.
			AVAPIs.avSendIOCtrl(channel, 768, audioBuffer);
			restartCount++;
		}

		/**
		 * 根据camera.audioGainMode设置DSP:<br>
		 * -1关闭,<br>
		 * 0非局域网连接时开启,<br>
		 * 1开启
		 */
		private void setAudioGain(IpCamera camera) {
			switch (camera.audioGainMode) {
			case -1:
				int forward = 0;
				DSP.nativeDspCtrl(forward);
				break;
			case 0:
				forward = camera.getConnectionMode() != 2 ? 1 : 0;
				DSP.nativeDspCtrl(forward);
				break;
			case 1:
				forward = 1;
				DSP.nativeDspCtrl(forward);
				break;
			default:
				break;
			}
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
	}

	/**
	 * Receives video frames on the shared channel after a start command of type 511. It filters
	 * out broken non-key frames, dispatches the rest and records them. It also asks for the device
	 * temperature every 30 s, and sends stop type 767 when it ends.
	 */
	static class TutkVideoStream extends TutkThread {

		private static final boolean ENABLE_PACKET_PARSER = false;

		private static final boolean ENABLE_PACKET_PARSER_SORT = false;

		/**
		 * Receive buffer of 300 KiB, which caps the size of one frame.
		 */
		static final int TUTK_VIDEO_PKT_CONTENT_SIZE = 300 * 1024;

		/**
		 * True while the stop command is being sent. A new run waits for it to clear, so its start
		 * never overlaps the previous run's stop.
		 */
		private final AtomicBoolean isPlayingVideo = new AtomicBoolean(false);

		/**
		 * -1 lets a non-key frame numbered 0 pass the continuity check at the start of a stream.
		 */
		private int lastFrameNo = -1;

		private int lastFrameQuality = -1;

		private Runnable mGetCurTempTask;

		private int currentFrameQuality = 0;

		public int quality;

		public int bitrate;

		public int width;

		public int height;

		public int fps;

		private CParser m_parse; // 分析器

		/**
		 * {@link AVFrame}数据包头
		 */
		private byte[] mTutkPktHeader;

		/**
		 * 数据包内容
		 */
		private byte[] mTutkPktContent;

		/**
		 * 帧号
		 */
		private int[] mTutkPktNum;

		private int mFrmNum = 0;

		private int mLastFrmNum = -1;

		private final boolean mNeedIFrm = true;

		/**
		 * 帧时间戳
		 */
		private int mFrmTs = 0;

		private int mLastFrmTs = -1;

		private boolean mNotIFrame = true;

		private int mExpFrmSize = 0;

		private String p2pId;
		
		/**
		 * Starts at 0, so the first temperature query goes out on the first receive.
		 */
		long lastGetTempTime;

		private long mCurrTimeMs = 0L;

		private long mCurrTimeHeld = 0L;

		private int mBytesCount = 0;

		private int mPktCount = 0;

		public TutkVideoStream(TutkCamera camera) {
			super(camera);
		}

		@Override
		public void run() {
			mTutkPktHeader = new byte[24];
			mTutkPktContent = new byte[TUTK_VIDEO_PKT_CONTENT_SIZE];
			int[] expectSize = new int[1];
			int[] outSize = new int[1];
			int[] outFrmInfoSize = new int[1];
			mTutkPktNum = new int[1];

			final String threadName = Thread.currentThread().getName() + "-video";
			p2pId = getCamera().p2pId;

			int ret = -1;

			lastFrameNo = -1;
			lastFrameQuality = -1;
			currentFrameQuality = 0;

			if (!checkAvChannelAlive(threadName, p2pId, 3))
				return;

			// The ids are copied once. Unlike the audio thread, this loop does not follow a
			// channel change.
			session = getCamera().sessionId;
			channel = getCamera().avchannel;

			while (isPlayingVideo.get()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (channel >= 0) {
				byte[] STREAM = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);

				int timewait = 100;
				int starting = 0;
				while (ret < 0 && running) {
					// 连续失败时上报一次并重新计数，直到成功或线程停止
					if (starting > 10) {
						getCamera().dispatchEvent(p2pId, 21, null, ret);
						starting = 0;
						continue;
					}
					sleep(threadName, timewait);
					ret = AVAPIs.avSendIOCtrl(channel, 511, STREAM);
					starting++;
				}
				// Counted once as 12 bytes, however many start attempts were needed.
				getCamera().calculateBytesOut(12);
			}
			if (mGetCurTempTask == null) {
				// 定时查询设备温度
				mGetCurTempTask = new Runnable() {
					
					@Override
					public void run() {
						byte[] tempInfo = AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureInfoReq
								.parseContent(0);
						// Uses the thread's channel field at the time of each run.
						AVAPIs.avSendIOCtrl(channel, 
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TEMPERATURE_INFO_REQ, tempInfo);
						getCamera().calculateBytesOut(12);
						lastGetTempTime = System.currentTimeMillis();
					}
				};
			}

			while (running && !Thread.interrupted()) {
				Arrays.fill(mTutkPktHeader, (byte) 0);
				ret = AVAPIs.avRecvFrameData2(channel, mTutkPktContent, TUTK_VIDEO_PKT_CONTENT_SIZE, outSize, expectSize,
						mTutkPktHeader, mTutkPktHeader.length, outFrmInfoSize, mTutkPktNum);
				// Checked after every receive, so queries follow the receive loop's pace, at least
				// 30 s apart.
				if (System.currentTimeMillis() - lastGetTempTime > 30000) {
					mGetCurTempTask.run();
				}
				if (ret > 0) {
					dispatchVideoFrameOldImpl(ret, mTutkPktHeader, mTutkPktContent, mTutkPktNum);
					continue;
				}
				if (checkVideoStreamError(threadName, ret)) {
					break;
				}
			}

			// The flag brackets the stop send so a restarted run's start waits for it.
			if (channel >= 0) {
				isPlayingVideo.compareAndSet(false, true);
				byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel);
				AVAPIs.avSendIOCtrl(channel, 767, data);

				getCamera().calculateBytesOut(12);
				isPlayingVideo.compareAndSet(true, false);
			}
		}

		private boolean checkVideoStreamError(final String threadName, int result) {
			// -20013 and -20014 are ignored. -20012 backs off 30 ms, and an interrupt during that
			// wait ends the stream with event 21. The five codes below also end it with 21, and
			// any other code keeps the loop running.
			switch (result) {
			case -20013:
			case -20014:
				break;
			case -20012:
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					getCamera().dispatchEvent(p2pId, 21, null, result);
					return true;
				}
				break;
			case -20016:
			case -20015:
			case -20017:
			case -20010:
			case -20001:
				getCamera().dispatchEvent(p2pId, 21, null, result);
				return true;
			default:
				break;
			}
			return false;
		}

		@Deprecated
		private void dispatch(int byteCount, byte[] headerBuf, byte[] dataBuf, int[] indexBuf) {
			// Logs byte and packet totals per window. The window start is first taken only from a
			// call in the first 100 ms of a second; otherwise the first roll-over sets it.
			if (mCurrTimeHeld == 0) {
				mCurrTimeMs = System.currentTimeMillis();
				if (mCurrTimeMs % 1000 <= 100) {// 时间包含第1秒的前一部分
					mCurrTimeHeld = mCurrTimeMs;
				}
			}

			mCurrTimeMs = System.currentTimeMillis();
			if (mCurrTimeMs - mCurrTimeHeld >= 1000) {
				Time t = new Time();
				t.set(mCurrTimeHeld);
				dbg.w("bytes=" + mBytesCount, "pkts=" + mPktCount, t.format2445());
				mCurrTimeHeld = mCurrTimeMs;
				mBytesCount = 0;
				mPktCount = 0;
			}

			mBytesCount += byteCount;
			mPktCount++;

			// Frames come out of the parser. An incomplete frame returns without dispatching.
			if (CParserUtils.ANC_SP_InputData(m_parse, dataBuf, byteCount) >= 0) {
				CParser.ANC_FRAME_INFO frame = CParserUtils.ANC_SP_GetNextFrame(m_parse);
				if (frame == null || frame.nLength == 0 || frame.nFrameLength == 0)// 未完成一帧
				{
					return;
				}

				mNotIFrame = frame.nSubType != 0;
				mFrmNum = frame.nRequence;
				mFrmTs = frame.nTimeStamp;

				currentFrameQuality = CParser.FRAMEINFO_t.getReserve2(frame.pHeader, 0);
				mExpFrmSize = CParser.FRAMEINFO_t.getByteNum(frame.pHeader, 0);

				if (mNotIFrame) {
					if (mFrmNum != mLastFrmNum + 1) {
						dbg.w(String.format("skip: last(%d)=>now(%d)", mLastFrmNum, mFrmNum));
						return;
					}
					if (lastFrameQuality != currentFrameQuality) {
						dbg.i("video-quality changed: last=" + lastFrameQuality,
								"currentFrameQuality=" + currentFrameQuality);
						if (currentFrameQuality != 0) {
							width = 640;
							height = 480;
							fps = 10;
						} else {
							width = 1280;
							height = 720;
							fps = 8;
						}
						return;
					}
				}
				mLastFrmNum = mFrmNum;
				mLastFrmTs = mFrmTs;
				lastFrameQuality = currentFrameQuality;

				byte[] dataContent = new byte[frame.nFrameLength];
				// The frame body starts after a 24-byte header in pHeader.
				System.arraycopy(frame.pHeader, 24, dataContent, 0, frame.nFrameLength);

				AVFrame f = new AVFrame(mFrmNum, (byte) 0, frame.pHeader, dataContent, frame.nFrameLength);
				if (f.isKeyFrame()) {
					dbg.d("video-got iframe: ", f);
				}

				this.quality = currentFrameQuality;
				this.bitrate = f.videoBitRate;
				getCamera().dispatchVideoFrame(p2pId, f);
			}
		}

		private void dispatchVideoFrameOldImpl(int size, byte[] pkgHeader,
				byte[] pkgBuf, final int[] frmNum) {
			// Bytes are counted before filtering, so dropped frames still show in the inbound
			// total.
			getCamera().calculateBytesIn(size);

			boolean notKeyFrame = !AVFrame.isKeyFrame(pkgHeader);

			currentFrameQuality = AVFrame.getReserve2(pkgHeader);

			GosMediaBox.DATA_HEAD head = new GosMediaBox.DATA_HEAD();

			// Example: after frame 41, a non-key frame 43 is dropped and lastFrameNo stays 41, so
			// every later non-key frame is dropped until a key frame resets the sequence.
			if (notKeyFrame) {
				// 非关键帧必须与上一帧连续
				if (frmNum[0] - 1 != lastFrameNo) {
					return;
				}

				// The new size is set but the frame is dropped, and lastFrameQuality is left
				// unchanged. Non-key frames at the new quality keep being dropped until a key
				// frame arrives.
				if (lastFrameQuality != currentFrameQuality) {
					dbg.w(getCamera().p2pId,
							"video-quality changed: last=" + lastFrameQuality,
							"currentFrameQuality=" + currentFrameQuality);

					if (currentFrameQuality != 0) {
						width = 640;
						height = 480;
						fps = 10;
					} else {
						width = 1280;
						height = 720;
						fps = 8;
					}
					return;
				}
			}

			lastFrameNo = frmNum[0];
			lastFrameQuality = currentFrameQuality;
			byte[] dataContent = new byte[size];
			System.arraycopy(pkgBuf, 0, dataContent, 0, size);
			final AVFrame videoFrame = new AVFrame(frmNum[0],
					(byte) 0, pkgHeader, dataContent, size);
			this.quality = currentFrameQuality;
			this.bitrate = videoFrame.videoBitRate;

			// Video head: data type 0, key flag from the frame, and the current fps as the rate.
			if (getCamera().checkGMBRecording(videoFrame.isKeyFrame())) {

				head.iKeyFrame = videoFrame.isKeyFrame() ? 1 : 0;
				head.iDataSize = size;
				head.iDataType = 0;
				head.gs_frameRate_samplingRate = fps;
				head.lTime = videoFrame.timestamp & 0xFFFFFFFFL;
				head.gs_video_cap = videoFrame.frmNo;
				head.gs_reserved = videoFrame.reserve2;
				getCamera().writeGMBFrame(
						GosMediaBox.DATA_HEAD.toBytes(head),
						28, dataContent, size);
			}

			getCamera().dispatchVideoFrame(p2pId, videoFrame);
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
	}

	/**
	 * Appends raw frame data, without the header argument, to a fixed file that is recreated on
	 * first use. Once more than 10485760 bytes are written, the file is closed. Later calls then
	 * write nothing, because the stream is kept but marked closed.
	 */
	private static class WriteVideo {

		private static final String FILE_VIDEO_SAVED = "/sdcard/play.h264";

		private static final int MAX_VIDEO_FILE_SIZE = 1024 * 1024 * 10;

		private FileOutputStream mVideoOut;

		private int mVideoBytesCount = 0;

		private final AtomicBoolean mVideoFileClosed = new AtomicBoolean(true);

		protected void saveVideoFrames(byte[] header, byte[] data) {
			FileOutputStream out = null;
			try {
				if (mVideoOut == null) {
					if (mVideoOut == null) {
						File f = new File(FILE_VIDEO_SAVED);
						if (f.exists()) {
							f.delete();
						}
						f.createNewFile();
						out = new FileOutputStream(f);
						mVideoOut = out;
					}
					mVideoFileClosed.compareAndSet(true, false);
					out = null;
				}
				if (!mVideoFileClosed.get()) {
					mVideoOut.write(data);
					mVideoOut.flush();

					mVideoBytesCount += data.length;
					if (mVideoBytesCount > MAX_VIDEO_FILE_SIZE) {
						mVideoOut.close();
						mVideoFileClosed.compareAndSet(false, true);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dbg.e(e);
			} catch (IOException e) {
				e.printStackTrace();
				dbg.e(e);
			}
		}

		protected void close() {
			if (!mVideoFileClosed.get() && mVideoOut != null) {
				try {
					mVideoOut.close();
					mVideoFileClosed.compareAndSet(false, true);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Waits for a connection without a timeout, then reads device replies with a 5 s receive
	 * timeout. It sleeps 800 ms after each read, or 1000 ms after an error, so at most about one
	 * reply is handled per 800 ms.
	 */
	private static class TutkCmdReceiver extends TutkThread {

		public boolean isConnectionChanged(int sessionId, int avchannel) {
			// Compares against the ids copied at the start of run. Before that copy both are -1,
			// so any valid pair counts as changed.
			return session != sessionId || channel != avchannel;
		}

		TutkCmdReceiver(TutkCamera camera) {
			super(camera);
		}

		@Override
		public void run() {
			final String threadName = Thread.currentThread() + "-recv";

			final String p2pId = getCamera().p2pId;

			if (!checkAvChannelAlive(threadName, p2pId, 23)) {
				dbg.e(p2pId, threadName, "fail to run...");
				return;
			}

			session = getCamera().sessionId;
			channel = getCamera().avchannel;

			int[] type = new int[1];
			byte[] ctrl_buf = new byte[1024];
			while (running && !Thread.interrupted()) {
				int ret = AVAPIs.avRecvIOCtrl(channel, type, ctrl_buf,
						ctrl_buf.length, 5000);
				long timeout = 800;
				try {
					if (ret > 0) {
						getCamera().calculateBytesIn(ret);
						dispatchResponseEvent(p2pId, threadName, type[0],
								ctrl_buf, ret);
					} else if (ret != 0) {
						timeout = 1000;

						handleIOCtrlError(ret);
					}

					// Reset so a read that returns nothing cannot reuse the previous type.
					type[0] = -1;
					Thread.sleep(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
					dbg.e(p2pId, threadName, e);
				}
			}
		}

		/**
		 * Most replies are parsed by their type and dispatched with the camera's p2pId set as uid.
		 * A 964 push is dropped while push is disabled. 990 goes to onReTransport and is not
		 * dispatched. 956, 4097 and unknown types are dispatched with a null result.
		 */
		private void dispatchResponseEvent(final String p2pId, final String tag, int type, byte[] data, int length) {
			AVIOCTRLDEFs.SMsgAVIoctrlBaseResp res;

			switch (type) {
			case 801:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlResp.parse(data);
				break;
			case 803:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlResp.parse(data);
				break;
			case 805:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectResp.parse(data);
				break;
			case 807:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectResp.parse(data);
				break;
			case 817:
				res = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp.parse(data);
				break;
			case 835:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiResp.parse(data);
				break;
			case 837:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetWifiResp.parse(data);
				break;
			case 850:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp.parse(data);
				break;
			case 881:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeResp.parse(data);
				break;
			case 883:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeResp.parse(data);
				break;
			case 947:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmControlResp.parse(data);
				break;
			case 949:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmControlResp.parse(data);
				break;
			case 951:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingResp.parse(data);
				break;
			case 953:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingResp.parse(data);
				break;
			case 955:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp.parse(data);
				break;
			case 956:
			case 4097:
				res = null;
				break;
			case 958:
				res = AVIOCTRLDEFs.SMsgAVIoctrlPlayAlarmRingResp.parse(data);
				break;
			case 961:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq.parse(data);
				break;
			case 963:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetAndriodAlarmMsgResp.parse(data);
				break;
			// 主动推送到APP的告警信息
			case 964:
				if (!getCamera().mPushEnable.get()) {
					return;
				}
				res = AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg.parse(data);
				break;
			case 966:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetDeviceAuthenticationInfoResp.parse(data);
				break;
			case 968:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAuthenticationInfoResp.parse(data);
				break;
			case 970: {
				dbg.i("### 能力集0: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY_RESP");
				AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp abilityRes = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp.parse(data);
				res = abilityRes;

				dbg.w("video-size: src", getCamera().getVideoWidth(), getCamera().getVideoHeight());
				// The abilities are applied before the event is dispatched, so listeners already
				// see the new HD and SD sizes.
				getCamera().setCameraAbilities(new DeviceAbilityInfoV2(abilityRes));
				dbg.w("video-size: abilities", abilityRes.resolution_flag, abilityRes.resolution_sub_flag,
						getCamera().mVideoWidthHD + "x" + getCamera().mVideoHeightHD,
						getCamera().mVideoWidthSD + "x" + getCamera().mVideoHeightSD);
				break;
			}
			case 972:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetMonthedEventListResp.parse(data);
				break;
			case 974:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetDayEventListResp.parse(data);
				break;
			case 976:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStartResp.parse(data);
				break;
			case 978:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordFileStopResp.parse(data);
				break;
			case 980:
				res = AVIOCTRLDEFs.SMsgAVIoctrlLockRecordFileResp.parse(data);
				break;
			case 982:
				res = AVIOCTRLDEFs.SMsgAVIoctrlDelRecordFileResp.parse(data);
				break;
			case 984:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetManualRecordResp.prese(data);
				break;
			case 986:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetStorageInfoResp.parse(data);
				break;
			case 988:
				res = AVIOCTRLDEFs.SMsgAVIoctrlFormatStorageResp.parse(data);
				break;
			case 990:
				getCamera().onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlFileRetransportResp.parse(data));
				return;
			case 992:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetPirDetectResp.parse(data);
				break;
			case 994:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetPirDetectResp.parse(data);
				break;
			case 1000:
				res = AVIOCTRLDEFs.SMsgAVIoctrlSetTemperatureAlarmParamResp.parse(data);
				break;
			case 1002:
				res = AVIOCTRLDEFs.SMsgAVIoctrlGetTemperatureAlarmParamResp.parse(data);
				break;
			case 1285: {
				dbg.i("### 能力集1: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY1_RESP");
				AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 abilityResV2 = AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2.parse(data);
				res = abilityResV2;
				getCamera().setCameraAbilities(new DeviceAbilityInfoV2(abilityResV2));
				break;
			}
			default:
				dbg.e("miss!!!", p2pId, tag, "ioctrl=" + type, "length=" + length);
				res = null;
				break;
			}

			if (res != null) {
				res.uid = getCamera().p2pId;
			}

			getCamera().dispatchEvent(p2pId, type, res);
		}

		private void handleIOCtrlError(int ret) {
			switch (ret) {
			default:
				return;
			}
		}

		@Override
		protected boolean checkAvChannelAliveAllowTimeout() {
			return true;
		}

		@Override
		protected boolean interruptOnStop() {
			return false;
		}
	}

	@Deprecated
	protected static class TutkSpeaker extends TutkThread implements AACRecorderCallback {

		private static final boolean PACKET_IN_SINGLE_FRAME = false;

		private static final boolean SAVE_AAC_OUT = false;

		private static final String AAC_OUT_NAME = "/sdcard/test-aac-out.aac";

		private static final boolean AAC_OUT_WITH_4BYTES_HEADER = false;

		private static final int AUDIO_FRAME_HEAD_SIZE = 16;

		private static final int SINGLE_PACKET_SIZE = 512;

		private static final int PACKET_SIZE = 192;

		private static final byte[] AUDIO_FRAME_INFO = new byte[16];

		private FileOutputStream mAacOutStream;

		private byte[] audioBuff;

		private int mPosInPacket = 0;

		private int speackerChannel = -1;

		private int avIndexForSendAudio = -1;

		private int audioTiemstamp = 0;

		@Deprecated
		public TutkSpeaker(TutkCamera c) {
			super(c);
			// Stops any recording in progress and sets this object as the recorder's callback.
			synchronized (this) {
				AACRecorder.api.stop();
				AACRecorder.api.setCallback(this);
			}
		}

		@Override
		@Deprecated
		public void run() {
			String threadName = Thread.currentThread() + "-speech";
			String p2pId = getCamera().p2pId;

			if (!checkAvChannelAlive(threadName, p2pId, 13)) {
				return;
			}

			session = getCamera().sessionId;
			channel = getCamera().avchannel;

			dbg.i("Speaker start, sid=" + session, "ch=" + channel);

			// Talk audio needs its own session channel. Without a free one the thread ends before
			// sending any command.
			speackerChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(session);
			dbg.i("IOTC_Session_Get_Free_Channel: speackerChannel=" + speackerChannel);
			if (speackerChannel < 0) {
				dbg.i("=== ThreadSendAudio exit becuase no user_center channel for connection ===, chIndexForSendAudio=" + speackerChannel);
				return;
			}

			int res = AVAPIs.avSendIOCtrl(channel, 769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel));
			dbg.d("ioctrl-send: " + p2pId, session, channel, "AUDIOSTOP:769", res);

			res = AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
			getCamera().calculateBytesOut(24);
			dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTOP:849", res, "speakCh=" + speackerChannel);

			try {
				dbg.d("wait 500ms");
				Thread.sleep(500);
			} catch (Exception e1) {
				dbg.e(e1);
			}

			res = AVAPIs.avSendIOCtrl(channel, 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
			getCamera().calculateBytesOut(12);
			dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTART:848", res, "speakCh=" + speackerChannel);

			dbg.i("wait for avServStart!!!");
			// Retries every 10 ms with a 60 s server timeout until it succeeds, stops or is
			// interrupted.
			while (running && (avIndexForSendAudio = AVAPIs.avServStart(session, null, null, 60, 0, speackerChannel)) < 0 && !Thread.interrupted()) {
				sleepLittle();
			}

			dbg.e("avServStart: " + avIndexForSendAudio);

			if (avIndexForSendAudio >= 0) {
				dbg.i("check recorder-running: " + AACRecorder.api.isRecording());
				AACRecorder.api.setCallback(this);
				AACRecorder.api.start();
			} else {
				AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
				running = false;
			}

			// The recorder delivers frames on its own callbacks. This loop only keeps the thread
			// alive until stop.
			while (running) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {

				}
			}
			AACRecorder.api.stop();

			if (session >= 0 && speackerChannel >= 0) {
				res = AVAPIs.avSendIOCtrl(channel, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speackerChannel));
				getCamera().calculateBytesOut(12);
				dbg.d("ioctrl-send: " + p2pId, session, channel, "SPEAKERSTOP:849", res, "speakCh=" + speackerChannel);

				AVAPIs.avServExit(session, avIndexForSendAudio);
			} else {
				dbg.i("stop speaker: do nothing");
			}
		}

		public boolean isSpeaking() {
			// Requires both this thread running and the shared recorder recording.
			return running && AACRecorder.api.isRecording();
		}

		@Deprecated
		@Override
		public void onAACStreamStop() {
			dbg.e("recorder stop!!!");
			audioBuff = null;
		}

		@Deprecated
		@Override
		public void onAACStreamStart() {
			if (!running) {
				dbg.w("speaker-stream already stop!");
				return;
			}

			// The 192-byte staging buffer exists only between stream start and stream stop.
			audioBuff = new byte[PACKET_SIZE];

			dbg.e("recorder start 001!!!");

			audioTiemstamp = (int) System.currentTimeMillis();

			System.arraycopy(Packet.shortToByteArray_Little((short) 144), 0, AUDIO_FRAME_INFO, 0, 2);
			AUDIO_FRAME_INFO[2] = (byte) 12;

			AUDIO_FRAME_INFO[3] = (byte) channel;
			AUDIO_FRAME_INFO[4] = (byte) 0;

			System.arraycopy(new byte[3], 0, AUDIO_FRAME_INFO, 5, 3);

			System.arraycopy(Packet.intToByteArray_Little(audioTiemstamp), 0, AUDIO_FRAME_INFO, 8, 4);
			System.arraycopy(Packet.intToByteArray_Little(0), 0, AUDIO_FRAME_INFO, 12, 4);

			dbg.i("recorder start!!!");
			File f = new File(AAC_OUT_NAME);
			if (f.exists()) {
				f.delete();
			}
		}

		@Deprecated
		@Override
		public void onAACFrameOutput(byte[] data) {
			if (!running) {
				dbg.w("speaker-stream already stop!");
				return;
			}

			audioTiemstamp = (int) DateTimeUtils.gmtMills();

			if ((this.session >= 0) && (this.avIndexForSendAudio >= 0)) {

				// 更新时间
				AUDIO_FRAME_INFO[8] = (byte) (audioTiemstamp & 0xFF);
				AUDIO_FRAME_INFO[9] = (byte) (audioTiemstamp >>> 8 & 0xFF);
				AUDIO_FRAME_INFO[10] = (byte) (audioTiemstamp >>> 16 & 0xFF);
				AUDIO_FRAME_INFO[11] = (byte) (audioTiemstamp >>> 24 & 0xFF);

				int outLength = data.length;

				if (outLength > PACKET_SIZE) {
					// 超过单包大小时分段发送
					mPosInPacket = 0;
					while (mPosInPacket < outLength) {
						sleepLittle();
						int sendByteCount = outLength - mPosInPacket;
						if (sendByteCount >= PACKET_SIZE) {
							sendByteCount = PACKET_SIZE;
						}
						int ret;
						if (mPosInPacket + sendByteCount < outLength) {
							System.arraycopy(data, mPosInPacket, audioBuff, 0, sendByteCount);
							ret = AVAPIs.avSendAudioData(avIndexForSendAudio, audioBuff, sendByteCount, AUDIO_FRAME_INFO,
									AUDIO_FRAME_HEAD_SIZE);
						} else {
							ret = 0;
						}
						mPosInPacket += sendByteCount;
						dbg.i("avSendAudioData : " + mPosInPacket + ", ret=" + ret);
					}
					mPosInPacket = 0;
					return;
				}

				// 缓存将满时先发送已缓存的数据
				if (mPosInPacket + outLength >= PACKET_SIZE && mPosInPacket != 0) {
					int ret = AVAPIs.avSendAudioData(avIndexForSendAudio, audioBuff, mPosInPacket, AUDIO_FRAME_INFO,
							AUDIO_FRAME_HEAD_SIZE);
					dbg.i("avSendAudioData : " + mPosInPacket + ", ret=" + ret);
					mPosInPacket = 0;
				}
				System.arraycopy(data, 0, audioBuff, mPosInPacket, outLength);
				mPosInPacket += outLength;
			} else {
				dbg.w("speak: fail !!!channelId : " + this.channel + ", sessionId=" + this.session);
			}

		}

	}

	/**
	 * Streams a file to the device as audio frames on a free session channel, either for live talk
	 * (start 848, stop 849) or as an alarm ring (start 954, stop 956). It sends the start command,
	 * waits 1 s, and starts an AV server with up to ten tries. Chunks then go out on a fixed
	 * interval, and finishUploader sends the stop 2 s after the end of the file. A -1 result in an
	 * 850 or 955 reply ends it early.
	 */
	private static class TutkUploader extends TutkThread implements OnMediaEventCallback {

		private static final int DELAY_STOP_UPLOADER = 2 * 1000;

		private int mUploadChannel = -1;

		private int mSvrChannel = -1;

		private byte[] mBuffer;

		private InputStream mInputStream;

		/**
		 * 300 bytes for talk unless the connection mode is 2, otherwise 512. Ring uploads always
		 * use 512.
		 */
		private int PACKET_SIZE = 1024;

		private int mFrameTiemstamp = 0;

		/**
		 * Static, so every uploader fills and sends the same header object.
		 */
		private static final CParser.FRAMEINFO_t AUDIO_FRAME_INFO = new CParser.FRAMEINFO_t();

		private boolean mIsSpeaker;

		private static final int AUDIO_FRAME_HEAD_SIZE = 24;

		private static final int UPLOADBUFF_AUDIO = 300;

		private static final int UPLOADBUFF_AUDIO_ONLAN = 512;

		private static final int UPLOADBUFF_FILE = 512;

		/**
		 * 对讲数据发送时间间隔(ms)
		 */
		private static final int AUDIOFRAME_INTERVAL = 62;

		private static final int UPLOADE_INTERVAL = 50;// 文件传送时间间隔

		private long mFileLength;

		public TutkUploader(TutkCamera camera, String audioPath, boolean isSpeaker) {
			super(camera);
			// With an empty path or a missing file, mInputStream stays null and run returns at
			// once.
			if (TextUtils.isEmpty(audioPath)) {
				dbg.e("upload path is null/empty!!!");
				return;
			}
			mIsSpeaker = isSpeaker;
			int connectMode = camera == null ? -1 : camera.getConnectionMode();
			PACKET_SIZE = mIsSpeaker && connectMode != 2 ? UPLOADBUFF_AUDIO : UPLOADBUFF_AUDIO_ONLAN;
			final File file = new File(audioPath);
			if (!file.exists()) {
				dbg.e("upload file not exist!!!", audioPath);
				return;
			}
			try {
				mInputStream = new FileInputStream(file);
				// The length is taken when the uploader is built. It sets the packet size and the
				// header's byte-count fields.
				mFileLength = file.length();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dbg.e(e);
			}
		}

		@Override
		public void onP2PMediaEvent(String p2pId, int ioType, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp base, Object... varArgs) {
			switch (ioType) {
			case 850:
				AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp respSpeakerProcess = (AVIOCTRLDEFs.SMsgAVIoctrlSpeakerProcessResp) base;
				dbg.e("====================================>respSpeakerProcess", respSpeakerProcess.result);
				if (respSpeakerProcess.result == -1) {
					// 服务端无法应答时,需主动结束录音及发送
					finishUploader(p2pId);
				}
				break;
			case 955:
				AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp respAlarmRingData = (AVIOCTRLDEFs.SMsgAVIoctrlGetAlarmRingDataResp) base;
				dbg.e("====================================>respAlarmRingData", respAlarmRingData.result);
				if (respAlarmRingData.result == -1) {
					// 服务端无法应答时
					finishUploader(p2pId);
				}
				break;
			}

		}

		@Override
		public void run() {

			if (mInputStream == null) {
				return;
			}
			final String tag = Thread.currentThread() + "-speech";
			String p2pId = getCamera().p2pId;

			if (!checkAvChannelAlive(tag, p2pId, 13)) {
				return;
			}

			session = getCamera().sessionId;
			channel = getCamera().avchannel;

			dbg.i("Uploader start, sid=" + session, "ch=" + channel);

			mUploadChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(session);
			dbg.i("IOTC_Session_Get_Free_Channel: mUploadChannel=" + mUploadChannel);
			if (mUploadChannel < 0) {
				dbg.e("=== ThreadSendAudio exit becuase no user_center channel for connection ===, mUploadChannel=" + mUploadChannel);
				return;
			}
			try {
				dbg.d("wait 500ms");
			} catch (Exception e1) {
				dbg.e(e1);
			}
			int res, cmd;
			if (mIsSpeaker) {
				cmd = 848;
			} else {
				cmd = 954;
			}
			byte[] send = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mUploadChannel);
			// Sent on the main channel with the upload channel number as payload. A non-zero
			// result fails the upload after the 1 s wait.
			res = AVAPIs.avSendIOCtrl(channel, cmd, send);
			getCamera().calculateBytesOut(12);
			final String FLAG = mIsSpeaker ? "SPEAKERSTART:" : "ALARM_RING_DATA_START:";
			dbg.d("ioctrl-send: " + p2pId, session, channel, FLAG, cmd, res, "upCh=" + mUploadChannel);
			try {
				dbg.d("wait 500ms");
				Thread.sleep(1000);
			} catch (Exception e1) {
				dbg.e(e1);
			}

			if (res != 0) {
				failOnUploading(p2pId);
				return;
			}
			dbg.i("wait for avServStart!!!");
			boolean fail = true;
			int count = 0;
			// Up to ten server starts with a 10 s timeout each, 10 ms apart.
			while (running && fail && !Thread.interrupted() && count < 10) {
				mSvrChannel = AVAPIs.avServStart(session, null, null, 10, 0, mUploadChannel);
				fail = mSvrChannel < 0;
				count++;
				sleepLittle();
			}
			if (fail) {
				failOnUploading(p2pId);
				return;
			}
			dbg.e("uploader ready: mSvrChannel=" + mSvrChannel, "preset-pktSize=" + PACKET_SIZE);

			int byteOffset = 0;
			int pktSize = 0;
			int sendByteCount = 0;
			mBuffer = new byte[PACKET_SIZE];
			final byte[] buffer = mBuffer;
			final InputStream input = mInputStream;
			fillUploadInfo();
			// Example: a 200-byte file gives 200. A 5000-byte talk file over relay gives 300, so
			// 17 reads spaced 62 ms apart, about 1.05 s.
			pktSize = Math.min((int) mFileLength, PACKET_SIZE);
			dbg.w("real-pktSize=" + pktSize);
			try {
				while (running && !Thread.interrupted()) {
					// End of file, or a closed stream, ends the loop.
					if (input == null || (sendByteCount = input.read(buffer, 0, pktSize)) <= 0) {
						break;
					}
					if ((session < 0) || (mSvrChannel < 0)) {
						dbg.w("speak: fail !!!channelId : " + channel + ", sessionId=" + session);
						break;
					}

					byteOffset += sendByteCount;

					fillUploadTimestamp();

					// The header is serialized again for each chunk so the fresh timestamp is
					// included. The count adds the 24 header bytes.
					res = AVAPIs.avSendAudioData(mSvrChannel, buffer, sendByteCount, AUDIO_FRAME_INFO.toByteArraryLittle(), AUDIO_FRAME_HEAD_SIZE);
					getCamera().calculateBytesOut(sendByteCount + AUDIO_FRAME_HEAD_SIZE);
					dbg.i("upload: " + sendByteCount, "ret=" + res, "pktSize=" + pktSize, "byteOffset=" + byteOffset);
					Thread.sleep(mIsSpeaker ? AUDIOFRAME_INTERVAL : UPLOADE_INTERVAL);
				}
				dbg.i("upload done");
				// Waits 2 s after the last chunk before sending the stop command.
				Thread.sleep(DELAY_STOP_UPLOADER);
			} catch (InterruptedException e) {
				dbg.e("upload interrupted", e);
			} catch (IOException e) {
				dbg.e("upload interrupted", e);
			}
			finishUploader(p2pId);
		}

		private void failOnUploading(String p2pId) {

			// Dispatches 21329 for talk or 21436 for ring upload, and turns the channel off, only
			// if a channel was obtained.
			if (mUploadChannel >= 0) {// connected
				final int state = mIsSpeaker ? 21329 : 21436;
				final String tag = mIsSpeaker ? "speak failed" : "upload failed";
				getCamera().dispatchEvent(p2pId, state, null);
				dbg.d("dispatchEvent: " + p2pId, session, channel, tag, state, "extChannel=" + mUploadChannel);
	
				int res = IOTCAPIs.IOTC_Session_Channel_OFF(session, mUploadChannel);
				dbg.i("IOTC_Session_Channel_OFF", session, mUploadChannel, res);
			}

			running = false;
		}

		private void fillUploadInfo() {
			mFrameTiemstamp = (int) System.currentTimeMillis();

			// Uses the same 144 and 12 values as the camera's talk header. The byte-count fields
			// carry the whole file length, not the chunk length.
			AUDIO_FRAME_INFO.codec_id = 144;
			AUDIO_FRAME_INFO.flags = 12;
			AUDIO_FRAME_INFO.cam_index = (byte) channel;
			AUDIO_FRAME_INFO.onlineNum = 0;

			AUDIO_FRAME_INFO.reserve1 = new byte[1];
			AUDIO_FRAME_INFO.reserve1[0] = (byte) 0;

			AUDIO_FRAME_INFO.nByteNum = (int) mFileLength;
			AUDIO_FRAME_INFO.reserve2 = (int) mFileLength;
			AUDIO_FRAME_INFO.timestamp = mFrameTiemstamp;

		}

		private final void fillUploadTimestamp() {
			mFrameTiemstamp = (int) DateTimeUtils.gmtMills();
			AUDIO_FRAME_INFO.timestamp = mFrameTiemstamp;
		}

		private void finishUploader(String p2pId) {
			// Order: close the file and stop, send the stop command and dispatch it as an event,
			// turn the channel off, then stop and exit the AV server.
			try {
				if (mInputStream != null) {
					mInputStream.close();
					mInputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mBuffer = null;
			running = false;
			if (session >= 0 && mUploadChannel >= 0) {// connected
				int cmd, res;
				if (mIsSpeaker) {
					cmd = 849;
				} else {
					cmd = 956;
				}
				res = AVAPIs.avSendIOCtrl(channel, cmd, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(mUploadChannel));
				getCamera().calculateBytesOut(12);
				final String flag = mIsSpeaker ? "SPEAKERSTOP:" : "ALARM_RING_DATA_STOP:";
				getCamera().dispatchEvent(p2pId, cmd, null);
				dbg.d("ioctrl-send: " + p2pId, session, channel, flag, cmd, res, "extChannel=" + mUploadChannel);

				res = IOTCAPIs.IOTC_Session_Channel_OFF(session, mUploadChannel);
				dbg.i("IOTC_Session_Channel_OFF", session, mUploadChannel, res);
			}

			if (mSvrChannel >= 0) {// listening
				AVAPIs.avServStop(mSvrChannel);
				dbg.i("avServStop", mSvrChannel);
			}

			if (session >= 0 && mUploadChannel >= 0) {// connected
				AVAPIs.avServExit(session, mSvrChannel);
				dbg.i("avServExit", session, mSvrChannel);
			}
		}

		public boolean isUploading() {
			return running;
		}

		@Override
		@Deprecated
		public void onNewAudioFrame(String p2pId, AVFrame frame) {
		}

		@Override
		@Deprecated
		public void onNewVideoFrame(String p2pId, AVFrame frame) {
		}

	}
}
