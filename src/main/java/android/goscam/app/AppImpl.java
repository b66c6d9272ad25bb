/*
 * Holds process-wide app state. It loads the native libraries when the class is first used,
 * chooses and creates the working directory on storage, and forwards connectivity changes to one
 * registered callback. init must run before the path helpers, because it stores the app name that
 * the working path is built from and sets workingPath. getWorkingDir and both checkPath variants
 * create missing directories as a side effect.
 */
package android.goscam.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.goscam.dbg.dbg;
import android.goscam.media.AACDecoder;
import android.goscam.media.AACEncoder;
import android.goscam.media.DSP;
import android.goscam.media.H264Decoder;
import android.goscam.net.LanScan;
import android.goscam.qrcode.QRCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AppImpl {
    
    private static final boolean LOAD_TUTK_DBG_LIBS = false;
    /** 是否启用push */
	public static boolean isPushEnabled;
	/** app工作路径 */
	public static String workingPath;
	/** app名称 */
	private static String mAppName;
	/** 回调函数 */
	private static OnIPCConnectedChangeCallback mOnIPCReconnectCallback;
	/**
	 * Only one receiver is kept. It is replaced on each register and read by unregister.
	 */
	private static NetworkReceiver mNetWorkReceiver;
	
	public static String getAppName() {
		return mAppName;
	}

	public static class NetworkReceiver extends BroadcastReceiver
	{
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// The receiver reads the static callback when a broadcast arrives, so replacing the
			// callback takes effect without re-registering. Having no active network counts as a
			// disconnect.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{  
				ConnectivityManager connectivityManager = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
				if(mOnIPCReconnectCallback == null)
				{
					return;
				}
				if(networkInfo == null)
				{
					mOnIPCReconnectCallback.doIPCDisconnect();
					dbg.i("NetworkInfo: null");
					return;
				}
		    	if(networkInfo.isConnected())
		    	{
		    		mOnIPCReconnectCallback.doIPCReconnect(networkInfo.getType());
		    	}
		    	else
		    	{
		    		mOnIPCReconnectCallback.doIPCDisconnect();
		    	}
		    	dbg.i("NetworkInfo: isConnected", networkInfo.isConnected());
			}  
		}
	}   
	
	static {
		// A library that fails to link is logged and skipped rather than aborting class loading.
		// Calls into that library then fail later.
		String libs[] = {"IOTCAPIs", "AVAPIs", "goscam-dsp", "goscam-oaacd", "goscam-oaace", "goscam-lanscan", "goscam-qrc", "goscam-ulife", "iotsmart"};

		for (int i = 0, length = libs.length; i < length; i++) {
			if(libs[i] == null || libs[i].length() == 0) {
				continue;
			}
			try {
				System.loadLibrary(libs[i]);
				dbg.i("Native library: " + libs[i] + " loaded.");
			} catch (UnsatisfiedLinkError e) {
				dbg.e(libs[i], e);
			}
		}
	}

	/**
	 * init app.
	 * @param app
	 * @param appName              APP NAME
	 */
	public static void init(Application app, String appName) {
	    init(app, appName, null);
	}
	
	/**
	 * init app.
	 * @param app
	 * @param appName         APP NAME
	 * @param ipcReconnCb     IPC重连回调
	 */
	public static void init(Application app, String appName, OnIPCConnectedChangeCallback ipcReconnCb) {
	    // The name must be stored before initCachedPath, which builds the path from it.
	    mAppName = appName;
		initCachedPath();
		AACEncoder.checkValidApp(app);
		DSP.checkValidApp(app);
		LanScan.checkValidApp(app);
		AACDecoder.checkValidApp(app);
		H264Decoder.checkValidApp(app);
		QRCodec.checkValidApp(app);
		setOnIPCReconnectCallback(app, ipcReconnCb);
	}
	
	/**
	 * An existing callback's receiver is unregistered first. Passing null turns monitoring off,
	 * and passing a new callback registers a fresh receiver in place of the old one.
	 */
	public static void setOnIPCReconnectCallback(Application app, OnIPCConnectedChangeCallback callback) {
		if(mOnIPCReconnectCallback != null)
		{
			unregister(app);
		}
		if(callback != null)
		{
			register(app);
		}
		mOnIPCReconnectCallback = callback;
	}
	
	private static void register(Application app)
	{
		mNetWorkReceiver = new NetworkReceiver();
		IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		app.registerReceiver(mNetWorkReceiver, mFilter);
	}
	
	private static void unregister(Application app)
	{
		if(mNetWorkReceiver != null)
		{
			app.unregisterReceiver(mNetWorkReceiver);
		}
	}
	
	/* 外部存储已挂载时工作路径为外部存储根目录 + "/" + appname + "/"，
	 * 否则使用"/sdcard/" + appname + "/"
	 */
	private static void initCachedPath(){
		String appName = File.separator + getAppName() + File.separator;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			workingPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appName;
			String path = workingPath;
			dbg.i("working path=" + path);
		}
		
		// Used when storage is not mounted and no earlier path is set, e.g. "/sdcard/demo/" for
		// app name "demo". Because workingPath is static, a path set by an earlier init is kept.
		if(workingPath == null){
			workingPath = "/sdcard" + appName;
		}
			
		//设置cache
		File path = new File(workingPath);
		if(!path.exists())
			path.mkdirs();
	}
	
	/**
	 * get working dir.
	 */
	public static String getWorkingDir(String dirName) {
		// Example: workingPath "/sdcard/demo/" with dirName "logs" creates and returns
		// "/sdcard/demo/logs/". A null dirName returns workingPath unchanged without creating
		// anything.
		if(dirName == null) {
			return workingPath; 
		}
		File path = new File(workingPath, dirName);
		if(!path.exists()){
			path.mkdirs();
		}
		if(path.getAbsolutePath().endsWith(File.separator)) {
			return path.getAbsolutePath();
		}
		return path.getAbsolutePath() + File.separator;
	}
	
	/**
	 * check path. if the path is not exist, then create the path.
	 * @param fileName   file name.
	 * @return    true if success
	 */
	public static boolean checkPath(String parent, String fileName) {
		// Runs before the null check, so the parent directory is created even when false is
		// returned.
		String cachedFile  = getWorkingDir(parent);
		if(fileName == null)
			return false;
		File f = new File(cachedFile, fileName);
		// Only the directory part is ensured; the file itself is never created. For "img/a.jpg",
		// the result depends on <working dir>/img existing or being made, and a regular file at
		// that path is deleted first.
		if(f.exists() && f.isFile()) {
			return true;
		} else {
			// When fileName contains no separator, lastIndexOf returns -1 and the working dir
			// itself is checked.
			int sepIndex = fileName.lastIndexOf(File.separator);
			String path = sepIndex < 0 ? "" : fileName.substring(0, sepIndex);

			File file = new File(cachedFile, path);
			if(file.exists() && file.isDirectory()) {
				return true;
			} else {
				if(file.exists() && file.isFile()) {
					file.delete();
				} 
				return file.mkdirs();
			}
		}
	}
	
	/**
	 * 验证路径
	 * @param path
	 * @return
	 */
	public static boolean checkPath(String path) {
		if(path == null)
			return false;
		// Without a separator the parent part is empty and the file is made in the current dir.
		int sepIndex = path.lastIndexOf(File.separator);
		String parentPath = sepIndex < 0 ? "" : path.substring(0, sepIndex);

		File file = new File(parentPath);
		if(file.exists()) {
			if(!file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}
		} else {
			file.mkdirs();
		}
		
		// createNewFile returns false when the file already exists, so true means a new empty file
		// was made here.
		file = new File(path);
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
