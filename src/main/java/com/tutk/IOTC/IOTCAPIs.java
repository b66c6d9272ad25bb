/*
 * Exposes a native P2P and audio-video library to Java, with most methods declared native. init()
 * brings the library up once per process: it initializes the IOTC layer, creates two log files on
 * /sdcard and points the native logging at them, builds a version string and, only if IOTC
 * succeeded, initializes the AV layer. An AtomicBoolean latches success, so later calls return at
 * once while a failed attempt is repeated on the next call. startLanScan runs a background thread
 * that polls search results and logs them, and verN2Str turns a packed version number into dotted
 * text.
 */
package com.tutk.IOTC;

import android.goscam.dbg.dbg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class IOTCAPIs implements IOTCConstants
{
	public static String version = "";
	// whether the libraries have been initialized
	private static AtomicBoolean isLibLoaded = new AtomicBoolean(false);

	/**
	 * Being synchronized, concurrent callers queue here, and only the first call that succeeds
	 * runs the native setup.
	 */
	public static synchronized boolean init()
	{
		if(isLibLoaded.get())
			return true;

		try
		{
			dbg.d("IOTC_Initialize2");
			// The result is checked only after the log setup and version lookup below, so those
			// steps run even when initialization fails.
			int ret = IOTCAPIs.IOTC_Initialize2(0);

			File file;
			file = new File("/sdcard/tutk-iotc-logs.log");
			File file2 = new File("/sdcard/tutk-av-logs.log");

			// createNewFile throws IOException if /sdcard cannot be written; the catch below then
			// leaves the flag false and init() returns false.
			if (!file.exists())
				file.createNewFile();

			if (!file2.exists())
				file2.createNewFile();

			// 10 * 1024 * 1024 = 10,485,760 bytes, the size cap given for each of the two logs.
			AVAPIs.AV_Set_Log_Path("/sdcard/tutk-av-logs.log", 10 * 1024
					* 1024);

			IOTCAPIs.IOTC_Set_Log_Path("/sdcard/tutk-iotc-logs.log", 10 * 1024
					* 1024);

			// The string is rebuilt on every attempt, so a retried call replaces the old value
			// before the AV part is appended.
			version = "iotc: " + IOTC_Get_VersionStr();

			if (ret != 0)
			{
				// The flag stays false here, so the next init() call repeats the whole sequence.
				dbg.e("IOTC_Initialize2 failed...!! ret=" + ret);
				isLibLoaded.compareAndSet(true, false);
			}
			else
			{
				// The AV layer is set up only after IOTC succeeded; its return value is only
				// logged, and the flag is set whatever it returns.
				dbg.d("AVAPIs.avInitialize(max=60): ret=" + AVAPIs.avInitialize(60));

				String av_ver = verN2Str(AVAPIs.avGetAVApiVer());
				version += ";av: " + av_ver;

				isLibLoaded.compareAndSet(false, true);
			}

			dbg.i("verion: " + version);
		}
		catch (Exception ex)
		{
			isLibLoaded.compareAndSet(true, false);
		}

		return isLibLoaded.get();
	}

	public enum IOTCSessionMode
	{
		IOTC_NON_SECURE_MODE, IOTC_SECURE_MODE, IOTC_ARBITRARY_MODE
	};

	/**
	 * <h1>Description</h1> IOTCAPIs is a Java class that allow Android
	 * applications to use P2P protocol provided by IOTC APIs.<br>
	 * This Java class is corresponding to IOTC APIs over JNI interface.<br>
	 * <p>
	 * Each function wraps related API in C language.
	 */
	public IOTCAPIs()
	{

	}


	public static native int IOTC_Initialize(int port, String ip1, String ip2, String ip3, String ip4);

	public static native int IOTC_Initialize2(int UDP_Port);

	public static native int IOTC_DeInitialize();

	public static native int IOTC_Get_Login_Info(int[] nLoginInfo);

	public static native void IOTC_Set_Max_Session_Number(int max);

	public static native void IOTC_Setup_Session_Alive_Timeout(int timeout);

	public static native int IOTC_Listen(int timeout_sec);

	public static native int IOTC_Listen2(int timeout_msec, String view_acc, int max_client_number);

	public static native int IOTC_Connect_ByUID_Parallel(String UID,int identid);

	public static native int IOTC_Connect_ByUID2(String UID, String viewAccount, int auth_type);

	public static native void IOTC_Connect_Stop();

	public static native int IOTC_Connect_Stop_BySID(int nSID);

	public static native int IOTC_Session_Get_Free_Channel(int nSID);

	public static native int IOTC_Session_Check(int nSID, St_SInfo st_SInfo);

	public static native void IOTC_Session_Close(int nSID);

	public static native int IOTC_Session_Channel_ON(int nSID, int channel_id);

	public static native int IOTC_Session_Channel_OFF(int nSID, int channel_id);

	public static native int IOTC_Session_Read(int nSID, byte[] buf, int max_read_bytes, int timeout_msec, int nIOChannelIdx);

	public static native int IOTC_Session_Read_Check_Lost(int nSID, byte[] buf, int max_read_bytes, int timeout_msec, int[] lostCnt, int[] nIOIdx, int getLostInfoRule);

	public static native int IOTC_Session_Write(int nSID, byte[] buf, int write_bytes, int nIOChannelIdx);

	public static native void IOTC_Listen_Exit();

	public static native int IOTC_Get_SessionID();

	public static native int IOTC_Session_Write_Reliable(int nSID, byte[] buf, int write_bytes, int timeout_sec, int nIOChannelIdx);
	
	public static native int IOTC_Session_Write_Reliable_Abort(int nSID, int nIOChannelIdx);
	
	public static native st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] device_count, int max_count);

	public static native void IOTC_Set_Device_Name(String device_name);

	public static native void IOTC_Get_Version(int[] iotc_ver);

	public static native int IOTC_Search_Device_Start(int timeout_sec, int max_count);
	
	public static native int IOTC_Search_Device_Stop();

	public static native void IOTC_Get_Login_Info_ByCallBackFn(Object obj);

	public static native int IOTC_Session_Check_ByCallBackFn(int nSessionID, Object obj);

	public static native int IOTC_Device_Login(String UID, String username, String password);
	
	public static native void IOTC_Set_Log_Path(String iotc_log_file, int iotc_log_max_size);
	
	public static native int IOTC_IsDeviceSecureMode(int nSID);
	
	public static native int IOTC_Set_Partial_Encryption(int nSID, int bPartialEncryption);
	
	public static native void IOTC_Setup_P2PConnection_Timeout(int second);
	
	public static native void IOTC_Setup_LANConnection_Timeout(int second);

	public static native void IOTC_Setup_DetectNetwork_Timeout (int second);
	
	public static native void IOTC_TCPRelayOnly_TurnOn();
	
	public static native void IOTC_Setup_ErrorUpload(int enable);
	
	public static native st_LanSearchInfo[] IOTC_Lan_Search(int[] lan_devcie_cout, int wait_timeout_sec_max_15s);

	public static native st_LanSearchInfo2[] IOTC_Lan_Search2(int[] lan_devcie_cout, int wait_timeout_sec_max_15s);
	
	public static native st_LanSearchInfo2[] IOTC_Lan_Search2_Ex(int[] lan_devcie_cout, int wait_timeout_sec_max_15s, int searchTag);

	public static native int IOTC_Get_Nat_Type();
	
	public static native int IOTC_Connect_ByUID(String uid);
	
	public static native int IOTC_Session_Check_Ex(int nSID, St_SInfoEx st_sInfoEx);


	public void loginInfoCB(int nLogInfo)
	{
		System.out.println("[parent] LoginInfo Callback, nLogInfo=" + nLogInfo);
	}

	public void sessionStatusCB(int nSID, int nErrCode)
	{
		System.out.println("[parent] SessionStatus Callback, nSID=" + nSID
				+ ", nErrCode=" + nErrCode);
	}

	/**
	 * Each call starts a new thread, so calling twice runs two pollers side by side. The search is
	 * started with 60000 and 100, and the thread ends only when the result count turns negative.
	 */
	public static void startLanScan()
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				int[] count = new int[1];

				int ret = IOTC_Search_Device_Start(60000, 100);
				dbg.w("IOTC_Search_Device_Start: " + ret);
				while (true)
				{
					// count[0] carries the outcome: negative ends the loop, zero polls again at
					// once without sleeping, and positive logs each entry and then sleeps one
					// second.
					st_SearchDeviceInfo[] r = IOTC_Search_Device_Result(count, 0);
					if (count[0] < 0)
					{
						break;
					}
					else if (count[0] != 0)
					{

						String UID="";
						String IP="";
						
						dbg.w("st_SearchDeviceInfo  === " + count[0]);
						
						for(int i = 0; i< count[0];i++)
						{
							try
							{
								// The whole byte array is decoded, so any unused bytes at its end
								// become characters too.
								UID = new String(r[i].UID, 0, r[i].UID.length, "utf-8");
								dbg.w("UID["+i + "]" + "="+ UID);
								IP = new String(r[i].IP, 0, r[i].IP.length, "utf-8");
								dbg.w("IP["+i + "]" + "="+ IP);
							} catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
								dbg.e(e);
							}
							// The port is logged even when decoding the strings threw.
							dbg.w("Port " + i + " = " + String.valueOf(r[i].port));
							dbg.w("****************************");
						}
					}
					else
					{
						// no result yet: poll again right away
						continue;
					}
					try
					{
						// An interrupt is only logged and the loop goes on, so interrupting does
						// not stop this thread.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						dbg.e(e);
						e.printStackTrace();
					}
				}
			}
		})).start();
	}
	
	
	public static String IOTC_Get_VersionStr()
	{
		int[] iotc_ver = new int[1];

		IOTC_Get_Version(iotc_ver);

		// The native call fills the one-element array with the packed version number, which is
		// then formatted.
		String version = verN2Str(iotc_ver[0]);

		dbg.w("IOTC_Get_Version: " + version);
		return version;
	}
	
	public static String verN2Str(long version)
	{
		return String.format("%d.%d.%d.%d",
				(version >> 24) & 0xFF,
				(version >> 16) & 0xFF,
				(version >>  8) & 0xFF,
				(version >>  0) & 0xFF);
	}
}
