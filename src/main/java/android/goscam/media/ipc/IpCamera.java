/*
 * Holds one P2P camera's identity, credentials, connection state and HD/SD stream sizes, and
 * declares the abstract control requests that each subclass carries out. Subclasses pass frames
 * and control replies through the dispatch methods to each registered OnMediaEventCallback, and
 * report connection changes through notifyStatusChanged to each P2PStatusListener. Local recording
 * runs in this order: startGMBRecording, checkGMBRecording(true), repeated writeGMBFrame calls,
 * then stopGMBRecording. It also provides P2PThread, a restartable worker base bound to a session
 * and channel, and an AsyncTask that decodes this camera's saved thumbnail JPEG and hands it to an
 * ImageCallback.
 */
package android.goscam.media.ipc;

import android.goscam.app.AppImpl;
import android.goscam.dbg.dbg;
import android.goscam.media.AACRecorderCallback;
import android.goscam.media.OnMediaEventCallback;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IpCamera implements AACRecorderCallback {

    /**
     * Values for p2pState and notifyStatusChanged; a new camera starts at STATUS_OFFLINE.
     */
    public final static int STATUS_OFFLINE = 0 ;
    /**
     * 设备在线
     */
    public final static int STATUS_ONLINE = 1;
    /**
     * 连接中
     */
    public final static int STATUS_CONNECTING = 2;

    /**
     * Called from notifyStatusChanged with this camera as the first argument, on whatever thread
     * the subclass reports from.
     */
    public interface P2PStatusListener {
        public <T extends IpCamera> void onP2PStatusChanged(T iPCamera, int newStatus);
    }

    public AtomicBoolean mPushEnable = new AtomicBoolean(true);
    /**音频增益模式*/
    protected int audioGainMode = 1;
    /**p2p设备id*/
    public String p2pId;
    /**在线状态*/
    public int p2pState = STATUS_OFFLINE;
    /**用户名*/
    public String p2pUser ;
    /**密码*/
    public String p2pPasswd;
    /**宽--高清*/
    protected int mVideoWidthHD;
    /**高--高清*/
    protected int mVideoHeightHD;
    /**宽--标清*/
    protected int mVideoWidthSD;
    /**高--标清*/
    protected int mVideoHeightSD;
    /**是否支持*/
    protected boolean supported;
    /**视频--比特率*/
    protected int videoBitRate;
    /**视帧率*/
    protected int videoFrameRate;

    /**
     * Stored as given by setCameraAbilities, so it can be null; the resolution fields below are
     * derived from it.
     */
    private DeviceAbilityInfoV2 mAbilityInfo;

    /**
     * 监听p2p状态变化
     */
    protected LinkedList<P2PStatusListener> mStatusLtnList;

    /**
     * Becomes null after release(); the add, remove and dispatch methods check for that and do
     * nothing.
     */
    protected LinkedList<OnMediaEventCallback> mCallbackList;

	/**
	 * Filled by AsyncImageLoader; being a soft reference, the bitmap may be dropped under memory
	 * pressure, so get() can return null.
	 */
	private SoftReference<Bitmap> snapBitmap = null;
	/**
	 * Stays -1 until a thumbnail file has been loaded, then holds that file's modification time.
	 */
	private long mThumbLastModified = -1;

    /**
     * A null callback is ignored by addEventCallback, so a camera can be built without one.
     */
    public IpCamera(String id , OnMediaEventCallback callback) {
        this.p2pId = id;
        mStatusLtnList = new LinkedList<P2PStatusListener>();
        mCallbackList = new LinkedList<OnMediaEventCallback>();
        addEventCallback(callback);
    }
	
	/**
	 * Non-null only between a successful startGMBRecording and stopGMBRecording; a second start
	 * fails while it is set.
	 */
	private GosMediaBox mMediaBox;
	/**
	 * Set only by checkGMBRecording(true) and cleared by stopGMBRecording; frames reach the box
	 * only when this is true and mMediaBox exists.
	 */
	private AtomicBoolean mGMBRecording = new AtomicBoolean(false);
	
	
	/**
	 * Returns false without side effects when path or file is empty, any of width, height or fps
	 * is 0, or a box is already open. It does not set the recording flag, so no frame is written
	 * until checkGMBRecording(true) is called.
	 */
	public boolean startGMBRecording(String path, String file) {
		int width = getVideoWidth();
		int height = getVideoHeight();
		int fps = getVideoFrameRate();
		dbg.i("startGMBRecording-> width="+width, "height="+height, "fps="+fps, "path="+path+file);
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(file) || width==0 || height==0 || fps==0 || mMediaBox != null) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Any old file of that name is deleted and recreated; a failure to create it is only
		// printed, and the box is still built on that path.
		File f = new File(path+File.separator+file);
		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mMediaBox = new GosMediaBox(f.getAbsolutePath(), width, height, fps);
		dbg.i("startGMBRecording-> true");
		return true;
	}
	
	/**
	 * Synchronized with writeGMBFrame, so a frame cannot be written into the box while it is being
	 * closed.
	 */
	public synchronized boolean stopGMBRecording() {
		if (mMediaBox==null) {
			return false;
		}
		mMediaBox.close();
		mGMBRecording.compareAndSet(true, false);
		mMediaBox = null;
		dbg.i("stopGMBRecording->  ");
		return true;
	}
	
	/**
	 * Only switches the flag on, never off. Example: false with record=false returns false;
	 * record=true returns true; a later record=false still returns true until stopGMBRecording.
	 */
	public boolean checkGMBRecording(boolean record) {
		if (!mGMBRecording.get() && record) {
			mGMBRecording.compareAndSet(false, true);
		}
		return mGMBRecording.get();
	}
	
	public boolean isGMBRecroding() {
		return mGMBRecording.get();
	}
	
	/**
	 * Returns false, dropping the frame, when no box is open or recording was not switched on by
	 * checkGMBRecording.
	 */
	public synchronized boolean writeGMBFrame(byte[] frame, int frameLen, byte[] frameInfo, int flags) {
		if (mMediaBox==null || !mGMBRecording.get()) {
			return false;
		}
		mMediaBox.writeMediaFrame(frame, frameLen, frameInfo, flags);
		return true;
	}

    public void setAudioGainMode(int mode) {
        audioGainMode = mode;
    }

    /**
     * Keeps each callback at most once; null and duplicates are skipped.
     */
    public void addEventCallback(OnMediaEventCallback l) {
        if (mCallbackList == null) {
            return;
        }
        synchronized(mCallbackList) {
            if (l != null && !mCallbackList.contains(l)) {
                mCallbackList.add(l);
            }
        }
    }

    public void removeEventCallback(OnMediaEventCallback l) {
        if (mCallbackList==null) {
            return;
        }
        synchronized(mCallbackList) {
            mCallbackList.remove(l);
        }
    }
    
    /**
     * Reads the field once into a local, so a release() that nulls the field during the call does
     * not break this loop. Callbacks run while holding the list lock, so a callback must not add
     * or remove callbacks on this list while being called.
     */
    protected void dispatchVideoFrame(String session, AVFrame frame) {
        List<OnMediaEventCallback> callbacks = mCallbackList;
        if (callbacks==null || callbacks.isEmpty()) {
            return;
        }
        synchronized(callbacks) {
            for (OnMediaEventCallback l : callbacks) {
                l.onNewVideoFrame(session, frame);
            }
        }
    }
    
    protected void dispatchAudioFrame(String session, AVFrame frame) {
        List<OnMediaEventCallback> callbacks = mCallbackList;
        if (callbacks==null || callbacks.isEmpty()) {
            return;
        }
        synchronized(callbacks) {
            for (OnMediaEventCallback l : callbacks) {
                l.onNewAudioFrame(session, frame);
            }
        }
    }
    
    /**
     * The extra values reach each callback as one varargs array, unchanged.
     */
    protected void dispatchEvent(String session, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp  resp, Object ... extra) {
        List<OnMediaEventCallback> callbacks = mCallbackList;
        if (callbacks==null || callbacks.isEmpty()) {
            return;
        }
        synchronized(callbacks) {
            for (OnMediaEventCallback l : callbacks) {
                l.onP2PMediaEvent(session, event, resp, extra);
            }
        }
    }

    public String getSimpleInfo() {
        return "p2p-info: id=" + p2pId + ", state=" + p2pState + ", vendor=" + getP2PVendor() + ", version=" + getP2PVersion();
    }

    /**
     * Afterwards the callback methods do nothing, but the P2P status listener methods lock
     * mStatusLtnList without a null check, so they must not be called after this.
     */
    public void release() {
        synchronized (this) {
            synchronized (mCallbackList) {
                mCallbackList.clear();
                mCallbackList = null;
            }
            mStatusLtnList.clear();
            mStatusLtnList = null;
        }
    }

    public void setCameraAbilities(DeviceAbilityInfoV2 abilityInfo) {
        mAbilityInfo = abilityInfo;
        if (abilityInfo != null) {
            // each resolution flag packs width in the high 16 bits and height in the low 16 bits
            int hdFlag = abilityInfo.getUn_resolution_0_flag();
            int sdFlag = abilityInfo.getUn_resolution_1_flag();
            // Worked example: a flag of 0x050002D0 gives width 0x0500 = 1280 and height 0x02D0 =
            // 720. Shift binds tighter than the mask, and the mask drops sign bits from a negative
            // flag.
            mVideoWidthHD = hdFlag >> 16 & 0xffff;
            mVideoHeightHD = hdFlag & 0xffff;
            mVideoWidthSD = sdFlag >> 16 & 0xffff;
            mVideoHeightSD = sdFlag & 0xffff;
            dbg.i("### setCameraAbilities: " + abilityInfo, p2pId);
        }
    }

    public DeviceAbilityInfoV2 getCameraAbilities() {
        return mAbilityInfo;
    }

    /**
     * Uses stream type 1 and timeout 0.
     */
    public void snapshot() {
        snapshot(1, 0);
    }

    public abstract void snapshot(int streamType, int timeout);
    
    /**
     * Start remote recording.
     * 
     * @param streamType STREAMTYPE_VGA, etc
     * @param timeLen max length of recording, in second
     * @param eventType ENUM_EVTFILE_TYPE+
     */
    public abstract void startRemoteRecording(int streamType, int timeLen, int eventType);
    
    /**
     * Stop remote recording.
     */
    public abstract void stopRemoteRecording();

    /**
     * Uses stream type 1 and time length 0.
     */
    public void startSdcardRecording(int sdType) {
        startSdcardRecording(sdType, 1, 0);
    }
    
    /**
     * @param sdType storage type, 1 for SDcard,etc
     * @param streamType STREAMTYPE_VGA, etc
     * @param timeLen max length of recording, in second
     */
    public abstract void startSdcardRecording(int sdType, int streamType, int timeLen);
    
    public abstract void stopSdcardRecording();
    
    public abstract void snapshotRemote(int streamType, int timeout);

    @Deprecated
	public abstract void connect() ;
	
	/**
	 * Stores the credentials in the public fields before calling connect(), so they are set when
	 * it runs.
	 */
	public void connect(String user, String pwd) {
	    p2pUser = user;
	    p2pPasswd = pwd;
	    connect();
	}
	
	public abstract void disconnect();
	public abstract boolean isConnnected();
	public abstract int getConnectionState();
	public abstract int getConnectionMode();
	public abstract boolean isOffline();
	public abstract void getAllParam();
	public abstract void formatStorage();
	/**删除回放文件*/
	public abstract void delRecordFile(String name);
	
	public abstract P2PVendor getP2PVendor();
	public abstract String getP2PVersion();
    
	public abstract int getVideoWidth();
    public abstract int getVideoHeight();
    public abstract int getVideoFrameRate();
    public abstract int getVideoBitRate();
	public abstract int getAudioSampleRate();
	public abstract int getAudioBitRate();
	/**获取摄像头能力信息*/
	public abstract void getDeviceAbility();
	protected abstract boolean checkSeesion(String session);
	public abstract String getSessionInfo();
	public abstract boolean isVideoOn();
    public abstract boolean isAudioOn();
    public abstract boolean isSpeaking();
    public abstract boolean isDownloading();
    public abstract void startVideo();
    public abstract void stopVideo();
    public abstract void startAudio();
    public abstract void stopAudio();
	public abstract void startSpeaker();
	public abstract void stopSpeaker();
    public abstract void getAuthenticationInfo();
    public abstract int  setAuthenticationInfo(String userName, String passWord);
    @Deprecated
    public abstract void resetPassword(String userName, String passWord);
    /**获取设备信息*/
    public abstract void getDeviceInfo();

    /**
     * Recording time limit, in seconds.
     */
    public abstract void getRecordingTimeLen(int type);

    /**
     * Recording time limit, in seconds
     */
    public abstract void setRecordingTimeLen(int time);

	// Video Quality --------------------------------------------------------------------------
	/**
	 * Check if support this method first. See {@link #getDeviceAbility()}
	 */
	public abstract void setQuality(Quality q);
	
	/**
     * Set Picture flip & mirror
	 * Check if support this method first. See {@link #getDeviceAbility()} 
     */
    public abstract void setVideoMode(int mode);
    public abstract void getVideoMode();
	
	// Alarm Settings ---------------------------------------------------------------------------------
	
	public abstract boolean getRecordFileStart(String filename);
	public abstract void getRecordFileStop();

	/**
	 * Check if support this method first. See {@link #getDeviceAbility()} 
	 */
    public abstract void setAlarmCtrl(boolean sw);
    public abstract void isAlarmCtrlEnabled();

    public abstract void isAlarmRingPlaying();
    public abstract void startPlayAlarmRing();
    public abstract void stopPlayAlarmRing();

    /**
     * Upload alarm ring.
     * <p/>使用此方法前先调用{@link #stopPlayAlarmRing()}
     */
    public abstract void startUploadAlarmRing(String ringFile);
    
    public abstract void stopUploadAlarmRing();
    public abstract void setAlarmRingIndex(int index);
    public abstract void getAlarmRingIndex();
    
	// PIR
    public abstract void SetPirdetect(int sw);
    public abstract void getPridetect();
    
    // motion detection
    /**查询移动侦测是否开启*/
    public abstract void isMotionDetectEnable();
    /**设置设备移动检测状态*/
    public abstract void setMotionDetect(int sw);
	
 // WIFI ------------------------------------------------------------------------------------
	
	public abstract void getWifiParams();
	public abstract void setWifiParams(String ssid, String pwd);
	
	// temperature -----------------------------------------------------------------------------
	
	/**设置--温度*/
	public abstract void setTemp(int degree, int alarmSw, double dMax, double dMin);
	public abstract void getTemp();

	//--------------------------------------------------------------------------------------

	/**设置--拍摄模式*/
	public abstract void setManaulRecord(int mode);
	public abstract void getEventList();
	public abstract boolean downloadEvent(String bussID, String path);
	public abstract void stopDownloadEvent();
	public abstract void getReTransport(boolean getReTransportMode, List<Integer> frames);
	public abstract void getStorageInfo();
	public abstract void getEventListByDay(String date, int status);

	@Deprecated
	public abstract void sendPtzCtrl(Ptz p);
	protected abstract void sendPtzCtrl(byte p);
    public abstract void sendPtzCtrl(AVIOCTRLDEFs.ENUM_PTZCMD p);
	
	protected abstract void onReTransport(AVIOCTRLDEFs.SMsgAVIoctrlBaseResp r);

	public abstract void setClientType(int type);
	public abstract void setPushEnable(boolean enable);
	
	// BEGIN #########################################################################################
	//  A LOW API USER SHOULD NOT NEED TO CHECK CODES FROM HERE !!!
    
    /**
     * P2P Camera connection listener.
     */
    public void addP2PStatusListener(P2PStatusListener l) {
        // Same no-null, no-duplicate rule as addEventCallback.
        synchronized(mStatusLtnList) {
            if (l != null && !mStatusLtnList.contains(l)) {
                mStatusLtnList.add(l);
            }
        }
    }

    public void removeP2PStatusListener(P2PStatusListener l) {
        synchronized(mStatusLtnList) {
            mStatusLtnList.remove(l);
        }
    }
	
	/**
	 * Runs each listener under the list lock, in the order added.
	 */
	protected void notifyStatusChanged(int newStatus) {
        synchronized(mStatusLtnList) {
            for (P2PStatusListener l : mStatusLtnList) {
                l.onP2PStatusChanged(this, newStatus);
            }
        }
	}

	/**
	 * Turns null into an empty string; any other value is returned as is.
	 */
	public static String getStringNotNull(String val) {
		if (val==null) {
			return "";
		}
		return val;
	}
	
	/**
	 * CODE is the byte sent for each direction or preset command.
	 */
	public static enum Ptz {
		left((byte) 3), 
		right((byte) 6), 
		up((byte) 1), 
		down((byte) 2), 
		call_preset((byte) 37),  
		set_preset((byte) 36);
		public final byte CODE;
		private Ptz(byte code) {
			CODE = code;
		}
	}
	
	/**
	 * CODE is the byte value carried for each quality level.
	 */
	public static enum Quality {
		hd((byte) 0), // HD
		sd((byte) 1), // SD

		max((byte) 2),
		high((byte) 3),
		middle((byte) 4),
		low((byte) 5),
		min((byte) 6),
		unknown((byte) -1),
		test((byte) -2);
		public final byte CODE;

		private Quality(byte code) {
			CODE = code;
		}
	};
	
	public static enum P2PVendor {
		GOSCAM, TUTK, UNKNOWN
	}

    /**
     * Base runnable for camera session threads.
     */
    public abstract static class P2PThread<T extends IpCamera> implements Runnable {
        /**
         * Volatile so the worker loop sees stop() clearing it without taking the lock.
         */
        protected volatile boolean running = false;
        /**
         * The current worker; null before the first start and after stop().
         */
        private Thread thread;
        /** The last thread stopped; start() joins it. */
        private Thread stopped;
        /** Session */
        protected int session;
        /** Channel */
        protected int channel;
        
        /**
         * Soft reference, so this thread does not keep the camera alive; getCamera() returns null
         * once it is collected or released.
         */
        protected SoftReference<T> refrence; 

        public P2PThread(T cam, int session, int channel) {
            this.session = session;
            this.channel = channel;
            this.running = false;
            refrence = new SoftReference<T>(cam);
        }

        public T getCamera() {
            if (refrence == null || refrence.get()==null) {
                return null;
            }
            return refrence.get();
        }
        
        /**
         * True only if the flag is set and a worker exists and is still alive; a worker that
         * returned on its own reads as not running.
         */
        public boolean isRunning() {
            return running && thread!=null && thread.isAlive();
        }

        /**
         * If already running, it either stops and restarts (restartable() true) or returns at
         * once. The previous worker is joined outside the lock, so that worker can still call
         * synchronized methods while finishing. It skips the join when called from that worker
         * itself, which would otherwise wait for its own end. An interrupt during the wait keeps
         * the interrupt flag and still starts the new worker.
         */
        public void start() {
            Thread old = null;
            synchronized (this) {
                if (running) {
                    if (restartable()) {
                        stop();
                    } else {
                        return;
                    }
                }
                old = stopped;
            }
            if (old != null && old != Thread.currentThread()) {
                try {
                    old.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (this) {
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }
        
        /**
         * Only clears the flag, interrupts if interruptOnStop() allows it, and keeps the worker in
         * stopped for the next start(). Calling it when nothing is running just clears the flag.
         */
        public void stop() {
        	synchronized (this) {
        		running = false;
        		if (thread == null) {
					return;
				}
                // The thread is not joined here. start() waits for it to end before a new one
                // starts.
                if (interruptOnStop()) {
                    thread.interrupt();
                }
                stopped = thread;
                thread = null;
			}
        }

        /**
         * After this, getCamera() returns null.
         */
        public void release() {
            stop();

            if (refrence != null) {
                refrence.clear();
                refrence = null;
            }
        }

        /**
         * Override to return false for workers that should only see the running flag cleared.
         */
        protected boolean interruptOnStop() {
            return true;
        }

        /**
         * Start again when it is already running ?
         * Turn down if not.
         */
        protected boolean restartable() {
            // Override to return false so start() on a running thread does nothing.
            return true;
        }
    }

    // END ##################################################################################
	
	///////////////
	//   Thumb
	///////////////
	private ImageCallback mImgCallback;
	/**
	 * Passed back unchanged to onImageLoaded so the caller can tell which item the image belongs
	 * to.
	 */
	private Map<String, Object> mDataSource;
	
	public interface ImageCallback {
		public void onImageLoaded(Map<String, Object> dataSource, Bitmap img);
	}
	
	public void setThumbLoaderCallback(ImageCallback cb, Map<String, Object> dataSource) {
		mImgCallback = cb;
		mDataSource = dataSource;
	}

	/**
	 * Each call starts a new task; the result arrives through the ImageCallback set by
	 * setThumbLoaderCallback.
	 */
	protected void getThumbAsync() {
		new AsyncImageLoader<IpCamera>(this).execute();
	}
	
	/**
	 * Holds the camera weakly so a pending load does not keep it alive; both steps return early
	 * once it is gone.
	 */
	protected static class AsyncImageLoader<T extends IpCamera> extends AsyncTask<Void, Void, Void> {
		private WeakReference<T> camRef;
		
		AsyncImageLoader(T cam) {
			camRef = new WeakReference<T>(cam);
		}
		@Override
		protected Void doInBackground(Void... params) {
			IpCamera cam = camRef.get();
			if (cam==null) {
				return null;
			}
			
			String dir = AppImpl.getWorkingDir("thumb");
			String id = getStringNotNull(cam.p2pId);
			// A null p2pId becomes an empty string here; nothing is added between dir and id.
			String path = dir + id + ".jpg";
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel. The decoder rounds inSampleSize down to a power of
			// 2, so 3 acts as 2: a 1280x720 JPEG decodes to 640x360.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inDither = false;
			opt.inSampleSize = 3;
			opt.inJustDecodeBounds = false;
			
			// decodeFile gives null on failure; that null is still wrapped below, so the callback
			// then receives a null bitmap.
			Bitmap bm = BitmapFactory.decodeFile(path, opt);
			// The old thumbnail reference is cleared before the new one replaces it, followed by a
			// collection request.
			if (cam.snapBitmap != null) {
				cam.snapBitmap.clear();
				System.gc();
			}
			cam.snapBitmap = new SoftReference<Bitmap>(bm);
			
			cam.mThumbLastModified = file.lastModified();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			IpCamera cam = camRef.get();
			if (cam==null) {
				return;
			}
			// Runs on the main thread. Nothing is reported when no callback was set; a missing
			// bitmap is reported as null.
			if (cam.mImgCallback != null) {
				cam.mImgCallback.onImageLoaded(cam.mDataSource, cam.snapBitmap != null ? cam.snapBitmap.get() : null);
			}
		}
	}
}
