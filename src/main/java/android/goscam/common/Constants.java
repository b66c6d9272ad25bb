/*
 * Holds app-wide constants: a preferences file name with its keys, default P2P login values,
 * temporary audio file names, text length bounds, media file extensions, intent extra keys, video
 * quality codes, storage folder names, broadcast action names and a message code. Every field is
 * implicitly public static final, so classes read them by interface name or by implementing the
 * interface.
 */
package android.goscam.common;

public interface Constants {
	String PREF_GLOBAL = "goscam_global_config";
	
	String DEF_P2P_USR = "admin";
	String DEF_P2P_PASSWD = "<P2P_PASSWORD>";
	String DEF_SPEAKER_FILE = "speaker_temp.aac";
	String DEF_ALARMRING_FILE = "alarmring_temp.aac";

	/* keys in the global pref file */
	String KEY_FIRST_SETUP = "first_start_up";
	String KEY_LOGINED = "logined";
	String KEY_LATEST_USER = "latest_logined_user";
	
	/**
	 * These are compile-time constants, so the compiler copies them into each caller, and changing
	 * a value needs a rebuild of every class that uses it.
	 */
	int TXT_TOO_SHORT = 6;
	int TXT_TOO_LONG = 24;
	
	/** no tag specified */
	int TAG_NONE = -1;
	
	String MP4 = ".mp4";
	String JPG = ".jpg";
	String JPEG = ".jpeg";
	String PNG = ".png";

	String EXTRA_DEVNAME = "extra_device_name";
	String EXTRA_MAC_ADDRESS = "extra_mac_addr";
	String EXTRA_P2P_UID = "extra_p2p_uid";
	String EXTRA_USER = "extra_user";
	String EXTRA_PASSWORD = "extra_password";
	String EXTRA_SOFTWARE = "extra_software";
	String EXTRA_HARDWARE = "extra_hardware";
	String EXTRA_EVENT_TYPE = "extra_event_type";
	String EXTRA_PATH = "extra_path";
	String EXTRA_RELOADONRESUME = "reload_on_resume";
	String EXTRA_CURRENT_TAG = "current_tag";
	String EXTRA_ALARMRING_NUM = "extra_alarmring_num";
	String EXTRA_ABILITY = "extra_ability";
	String EXTRA_AUDIO_STATE = "audio_state";
	String EXTRA_WIFI_MAC_ADDRESS = "extra_wifi_mac_address";
	String EXTRA_START_PAGE = "extra_page";

	String EXTRA_HAS_ETHERNETSLOT = "extra_has_ethernetslot";
	String EXTRA_HAS_SMARTCFG = "extra_has_smart_cfg";
	String EXTRA_SMARTCFG_MODULE = "extra_smartcfg_module";
	String EXTRA_WIFI_NAME = "extra_wifi_name";
	String EXTRA_WIFI_SSID = "extra_wifi_ssid";
	String EXTRA_WIFI_BSSID = "extra_wifi_bssid";
	
	/** indicate whether to configure Wi-Fi only when configuring device. */
	String EXTRA_SETUP_WIFI_ONLY = "extra_setup_wifi_only";
	
	/**
	 * Quality levels are plain ints starting at 0, so stored or transmitted settings depend on
	 * these exact numbers rather than on the names.
	 */
	int QUALITY_HD_720P = 0;
	int QUALITY_SD_VGA = 1;
	
	/**
	 * Folder names are bare relative segments with no separators.
	 */
	String PATH_THUMB = "thumb";
	String PATH_SNAPSHOT = "snapshot";
	String PATH_PIC = "picture";
	String PATH_AUDIO = "audio";
	String PATH_VIDEO = "video";
	String PATH_VIDEO_THUMB = "video-thumb";
	String PATH_TEMP = "temp";
	String PATH_ALARM = "alarm";
	String PATH_EVENT_LIST = "event_list";
	String PATH_ALI_OSS = "oss-ali";
	
	/**
	 * Broadcast action strings; a sender and a receiver only match when both use the same
	 * constant.
	 */
	String ACTION_ONLINE_OFFLINE = "action_online_offline";
	String ACTION_DEVICELIST_CHANGED = "action_devlist_changed";
	String ACTION_THUMB_DOWNLOADED = "action_thumb_saved";
	
	int MSG_TOAST = 0x1111;
}
