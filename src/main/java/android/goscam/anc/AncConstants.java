/*
 * Collects the integer and string constants that the rest of the program exchanges as plain
 * numbers. They cover PTZ and picture commands, notification kinds, negative error results, buffer
 * length limits, bit masks for capture, recording, alarm and session options, and playback speed
 * codes. Every field is an interface constant, so there is no state to share and no call order to
 * keep. The one nested type, EAuthCode, turns an integer authentication result back into an enum
 * member through its parse method, which reads AUTH_ERROR_BASE declared further down. Related
 * groups often reuse the same numbers, so a value only has meaning together with the field or
 * message that carries it.
 */
package android.goscam.anc;

/**
 * Fields declared in an interface are implicitly public, static and final, even where the public
 * keyword is left off. Each one here is a compile-time constant, so classes compiled against it
 * inline the value. Changing a number therefore needs every user to be recompiled, or old and new
 * code will disagree on the same code.
 */
public interface AncConstants {

	/**
	 * Protocol selectors run from 0 to 3. They overlap numerically with the command codes that
	 * start at 1 just below. A reader must know which field a value fills before interpreting it.
	 */
	static final int ANC_NET_PTZ_SELF_DEFINE = 0;
	static final int ANC_NET_PTZ_PELCO_D = 1;
	static final int ANC_NET_PTZ_PELCO_P = 2;

	static final int ANC_NET_PTZ_MOTOR1 = 3;

	/**
	 * Start-of-action command codes run from 1 to 21, with 22 through 29 left unused. Each
	 * movement and lens code from 1 to 10 has a matching stop code further down.
	 */
	static final int ANC_NET_PTZ_UP = 1;
	static final int ANC_NET_PTZ_DOWN = 2;
	static final int ANC_NET_PTZ_LEFT = 3;
	static final int ANC_NET_PTZ_RIGHT = 4;
	static final int ANC_NET_PTZ_FOCUSADD = 5;
	static final int ANC_NET_PTZ_FOCUSSUB = 6;
	static final int ANC_NET_PTZ_IRISADD = 7;
	static final int ANC_NET_PTZ_IRISSUB = 8;
	static final int ANC_NET_PTZ_ZOOMADD = 9;
	static final int ANC_NET_PTZ_ZOOMSUB = 10;
	static final int ANC_NET_PTZ_AUTOOPEN = 11;
	static final int ANC_NET_PTZ_AUTOCLOSE = 12;
	static final int ANC_NET_PTZ_LAMPOPEN = 13;
	static final int ANC_NET_PTZ_LAMPCLOSE = 14;
	static final int ANC_NET_PTZ_BRUSHOPEN = 15;
	static final int ANC_NET_PTZ_BRUSHCLOSE = 16;
	static final int ANC_NET_PTZ_WATEROPEN = 17;
	static final int ANC_NET_PTZ_WATERCLOSE = 18;
	static final int ANC_NET_PTZ_PRESET = 19;
	static final int ANC_NET_PTZ_CALL = 20;
	static final int ANC_NET_PTZ_STOP = 21;
	/**
	 * Each stop code equals its start code plus 29, for the ten codes from UP to ZOOMSUB. For
	 * example, LEFT is 3, so LEFT_STOP is 3 + 29 = 32, and ZOOMSUB is 10, so ZOOMSUB_STOP is 39. A
	 * new start/stop pair should keep that offset so that callers deriving one code from the other
	 * still work.
	 */
	static final int ANC_NET_PTZ_UP_STOP = 30;
	static final int ANC_NET_PTZ_DOWN_STOP = 31;
	static final int ANC_NET_PTZ_LEFT_STOP = 32;
	static final int ANC_NET_PTZ_RIGHT_STOP = 33;
	static final int ANC_NET_PTZ_FOCUSADD_STOP = 34;
	static final int ANC_NET_PTZ_FOCUSSUB_STOP = 35;
	static final int ANC_NET_PTZ_IRISADD_STOP = 36;
	static final int ANC_NET_PTZ_IRISSUB_STOP = 37;
	static final int ANC_NET_PTZ_ZOOMADD_STOP = 38;
	static final int ANC_NET_PTZ_ZOOMSUB_STOP = 39;
	static final int ANC_NET_PTZ_MENU_SET = 40;

	/**
	 * These codes continue the command numbering after MENU_SET at 40. The YT codes take 41 to 45,
	 * the picture rotations take 46 and 47, and the IRCUT pair takes 48 and 49. Together they make
	 * one space of command codes, and any new command must pick a number outside 1 to 49.
	 */
	static final int ANC_NET_YT_CENTER = 41;

	static final int ANC_NET_YT_LEFT_RIGHT = 42;

	static final int ANC_NET_YT_LEFT_RIGHT_STOP = 43;

	static final int ANC_NET_YT_TOP_DOWN = 44;

	static final int ANC_NET_YT_TOP_DOWN_STOP = 45;
	
	static final int ANC_NET_PIC_ROTATE_VERTICAL = 46;


	static final int ANC_NET_PIC_ROTATE_HORIZONTAL = 47;
	
	/**
	 * Both the device name length and the device count are 32. Arrays sized from them hold up to
	 * 32 entries of up to 32 characters each.
	 */
	static final int ANC_NET_BURNING_DEV_NAMELEN =  32;

	static final int ANC_NET_MAX_BURNING_DEV_NUM =  32;


	static final int ANC_NET_IRCUT_ON = 48;

	static final int ANC_NET_IRCUT_OFF = 49;

	// 画面叠加内容
	static final int ANC_NET_OSD_MODE_CLEAR = 0;	//清
	static final int ANC_NET_OSD_MODE_RECT = 1;		//面(框)选
	static final int ANC_NET_OSD_MODE_GRID = 2;		//格(线)选

	/**
	 * In grid mode each step in bit order spans 8 positions. For example, the fourth cell's bits
	 * would begin at 3 * 8 = 24.
	 */
	static final int ANC_NET_OSD_GRID_STRIDE = 8; //OSD 格选模式位序步长
	/**
	 * These three values cap the address, subject and body lengths for mail settings at 32, 32 and
	 * 128.
	 */
	static final int ANC_NET_MAX_SMTP_ADDR_LEN = 32;
	static final int ANC_NET_MAX_SMTP_SUBJECT_LEN = 32;
	static final int ANC_NET_MAX_SMTP_CONTENT_LEN = 128;


	/**
	 * These cap the host name at 64 and the host password at 32.
	 */
	static final int ANC_NET_MAX_HOST_NAMELEN = 64;
	static final int ANC_NET_MAX_HOST_PSWLEN = 32;

	/**
	 * These cap environment text at 256 and a configuration script at 1536, which is six times
	 * 256.
	 */
	static final int ANC_NET_MAX_ENV_LEN = 256;
	static final int ANC_NET_MAX_SCRIPT_LEN = 1536;

	static final long ANC_NET_PLAYER_END_TIME = 0xffffffff;
	// notify enum

	static final int ANC_NET_NOTIFY_ALARM_RISE = 0X01;

	/**
	 * The notification kinds are contiguous from 0x01 to 0x2E, that is 1 to 46, with no gaps. A
	 * new kind would take 0x2F so that range checks over 1 to 46 stay valid.
	 */
	static final int ANC_NET_NOTIFY_ALARM_LOSE = 0X02;

	static final int ANC_NET_NOTIFY_IDEVICE_CHG = 0x03;
	static final int ANC_NET_NOTIFY_IDEVICE_LIST = 0x04;
	static final int ANC_NET_NOTIFY_IDEVICE_AP_SCAN = 0x05;
	static final int ANC_NET_NOTIFY_IROUTER_WIFI_GET = 0x06;
	static final int ANC_NET_NOTIFY_IROUTER_WIFI_SET = 0x07;
	static final int ANC_NET_NOTIFY_IDEVICE_WIFI_GET = 0x08;
	static final int ANC_NET_NOTIFY_IDEVICE_WIFI_SET = 0x09;
	static final int ANC_NET_NOTIFY_WAN_SPEED = 0x0A;
	static final int ANC_NET_NOTIFY_IDEVICE_SPEED = 0x0B;
	static final int ANC_NET_NOTIFY_SMS = 0x0C;
	static final int ANC_NET_NOTIFY_HEALTHCHECK = 0x0D;
	static final int ANC_NET_NOTIFY_IDEVICE_AUTHORITY_GET = 0x0E;
	static final int ANC_NET_NOTIFY_FORMAT = 0x0F;
	static final int ANC_NET_NOTIFY_IDEVICE_STATUS = 0X10;

	static final int ANC_NET_NOTIFY_WAN_GET = 0X11;
	static final int ANC_NET_NOTIFY_WAN_SET = 0x12;

	static final int ANC_NET_NOTIFY_USER_GET = 0X13;
	static final int ANC_NET_NOTIFY_USER_SET = 0X14;
	static final int ANC_NET_NOTIFY_UPGRADE = 0X15;
	static final int ANC_NET_NOTIFY_LOGIN = 0x16;



	static final int ANC_NET_NOTIFY_PICTURE_EFFECT_GET = 0X17;

	static final int ANC_NET_NOTIFY_IDEVICE_VOLUME_GET = 0X18;

	static final int ANC_NET_NOTIFY_VERSIONINFO = 0X19;

	static final int ANC_NET_NOTIFY_UPGRADE_STATUS = 0X1A;

	static final int ANC_NET_NOTIFY_GET_IROUTER_INFO = 0X1B;

	static final int ANC_NET_NOTIFY_GET_ICLOUD_INFO = 0X1C;
	
	static final int ANC_NET_NOTIFY_HDINFO_GET = 0x1D;
	
	static final int ANC_NET_NOTIFY_NTP_GET = 0x1E;
	static final int ANC_NET_NOTIFY_NTP_SET = 0x1F;
	
	static final int ANC_NET_NOTIFY_TIME_GET = 0x20;
	static final int ANC_NET_NOTIFY_TIME_SET = 0x21;
	
	static final int ANC_NET_NOTIFY_RECORD_GET = 0x22;
	static final int ANC_NET_NOTIFY_RECORD_SET = 0x23;
	
	static final int ANC_NET_NOTIFY_SYS_GET = 0x24;
	static final int ANC_NET_NOTIFY_SYS_SET = 0x25;
	
	static final int ANC_NET_NOTIFY_REC_QUERY = 0x26;
	
	static final int ANC_NET_NOTIFY_TELNET_REQ = 0x27;
	static final int ANC_NET_NOTIFY_TELNET_DATA = 0x28;
	
	static final int ANC_NET_NOTIFY_ENV = 0x29;
	
	static final int ANC_NET_NOTIFY_CONFIGURE_SCRIPT = 0x2A;
	
	static final int ANC_NET_NOTIFY_LOGIN_TRY = 0x2B;

	static final int ANC_NET_NOTIFY_ALARM_MSGPUSH = 0x2C;
	static final int ANC_NET_NOTIFY_ALARM_PICTURE = 0x2D;
	static final int ANC_NET_NOTIFY_ONLINE_STATUS = 0x2E;


	/**
	 * Results use 0 for success and negative numbers for every failure. A caller can therefore
	 * test result < 0 before looking up the specific code.
	 */
	static final int ANC_NET_NOERROR                     		= 0;  	//没有错误
	static final int ANC_NET_ERROR                       		= -1;   //未知错误

	/**
	 * The general error range runs from -100 to -180. Several values in it are unused, such as
	 * -150, -152 to -154, and -168.
	 */
	static final int ANC_NET_ERR                         		= -100;
	static final int ANC_NET_SYSTEM_ERROR                		= -101; //window 等系统错误
	static final int ANC_NET_NETWORK_ERROR               		= -102; //网络错误
	static final int ANC_NET_DEV_VER_NOMATCH             		= -103; //设备协议不匹配
	static final int ANC_NET_INVALID_HANDLE              		= -104; //句柄无效
	static final int ANC_NET_OPEN_CHANNEL_ERROR          		= -105; //打开通道失败
	static final int ANC_NET_CLOSE_CHANNEL_ERROR         		= -106; //关闭通道失败
	static final int ANC_NET_ILLEGAL_PARAM               		= -107; //用户参数不合法
	static final int ANC_NET_SDK_INIT_ERROR              		= -108; //sdk 初始化出错
	static final int ANC_NET_SDK_UNINIT_ERROR            		= -109; //sdk 清理出错
	static final int ANC_NET_RENDER_OPEN_ERROR           		= -110; //申请render 资源出错
	static final int ANC_NET_DEC_OPEN_ERROR              		= -111; //打开解码库出错
	static final int ANC_NET_DEC_CLOSE_ERROR             		= -112; //关闭解码库出错
	static final int ANC_NET_MULTIPLAY_NOCHANNEL         		= -113; //多画面预览中检错通道号出错
	static final int ANC_NET_TALK_INIT_ERROR             		= -114; //录音库初始化失败
	static final int ANC_NET_TALK_NOT_INIT               		= -115; //录音库未经初始化
	static final int ANC_NET_TALK_SENDDATA_ERROR         		= -116; //发送音频数据出错
	static final int ANC_NET_REAL_ALREADY_SAVING         		= -117; //实时存file已经存
	static final int ANC_NET_NOT_SAVING                  		= -118; //未存file
	static final int ANC_NET_OPEN_FILE_ERROR             		= -119; //打开file出错
	static final int ANC_NET_PTZ_SET_TIMER_ERROR         		= -120; //启动云台控制定时器失败
	static final int ANC_NET_RETURN_DATA_ERROR           		= -121; //对端返回数据错误
	static final int ANC_NET_INSUFFICIENT_BUFFER         		= -122; //没有足够的缓存
	static final int ANC_NET_NOT_SUPPORTED               		= -123; //当前SDK 未支持该功能
	static final int ANC_NET_NO_RECORD_FOUND             		= -124; //查询不到录像
	static final int ANC_NET_NOT_AUTHORIZED              		= -125; //无操作权限
	static final int ANC_NET_NOT_NOW                     		= -126; //暂时无法执行
	static final int ANC_NET_NO_TALK_CHANNEL             		= -127; //未发现对讲通道
	static final int ANC_NET_NO_AUDIO                    		= -128; //未发现音频
	static final int ANC_NET_NO_INIT                     		= -129; //网络SDK 未经初始化
	static final int ANC_NET_DOWNLOAD_END                		= -130; //下载已结束
	static final int ANC_NET_EMPTY_LIST                  		= -131; //查询结果为空
	static final int ANC_NET_ERROR_GETCFG_SYSATTR        		= -132; //获取系统属性配置失败
	static final int ANC_NET_ERROR_GETCFG_SERIAL         		= -133; //获取序列号失败
	static final int ANC_NET_ERROR_GETCFG_GENERAL        		= -134; //获取常规参数失败
	static final int ANC_NET_ERROR_GETCFG_DSPCAP         		= -135; //获取DSP 能力描述失败
	static final int ANC_NET_ERROR_GETCFG_NETCFG         		= -136; //获取网络配置失败
	static final int ANC_NET_ERROR_GETCFG_CHANNAME       		= -137; //获取通道名称失败
	static final int ANC_NET_ERROR_GETCFG_VIDEO          		= -138; //获取视频属性失败
	static final int ANC_NET_ERROR_GETCFG_RECORD         		= -139; //获取录像配置失败
	static final int ANC_NET_ERROR_GETCFG_PRONAME        		= -140; //获取解码器协议名称失败
	static final int ANC_NET_ERROR_GETCFG_FUNCNAME       		= -141; //获取232 串口功能名称失败
	static final int ANC_NET_ERROR_GETCFG_485DECODER     		= -142; //获取解码器属性失败
	static final int ANC_NET_ERROR_GETCFG_232COM         		= -143; //获取232 串口配置失败
	static final int ANC_NET_ERROR_GETCFG_ALARMIN        		= -144; //获取外部报警配置失败
	static final int ANC_NET_ERROR_GETCFG_ALARMDET       		= -145; //获取动检报警配置
	static final int ANC_NET_ERROR_GETCFG_SYSTIME        		= -146; //获取设备时间失败
	static final int ANC_NET_ERROR_GETCFG_PREVIEW        		= -147; //获取预览参数失败
	static final int ANC_NET_ERROR_GETCFG_AUTOMT         		= -148; //获取自动维护配置失败
	static final int ANC_NET_ERROR_GETCFG_VIDEOMTRX      		= -149; //获取视频矩阵配置失败
	static final int ANC_NET_ERROR_GETCFG_COVER          		= -151; //获取区域遮盖配置失败

	/**
	 * These configuration-write failures run from -155 to -169. They sit below the matching read
	 * failures from -132 to -151, but the distance between each read and write pair is not
	 * constant. For example, GENERAL goes from -134 to -155 while NETCFG goes from -136 to -156.
	 */
	static final int ANC_NET_ERROR_SETCFG_GENERAL        		= -155; //修改常规参数失败
	static final int ANC_NET_ERROR_SETCFG_NETCFG         		= -156; //修改网络配置失败
	static final int ANC_NET_ERROR_SETCFG_CHANNAME       		= -157; //修改通道名称失败
	static final int ANC_NET_ERROR_SETCFG_VIDEO          		= -158; //修改视频属性失败
	static final int ANC_NET_ERROR_SETCFG_RECORD         		= -159; //修改录像配置失败
	static final int ANC_NET_ERROR_SETCFG_485DECODER     		= -160; //修改解码器属性失败
	static final int ANC_NET_ERROR_SETCFG_232COM         		= -161; //修改232 串口配置失败
	static final int ANC_NET_ERROR_SETCFG_ALARMIN        		= -162; //修改外部输入报警失败
	static final int ANC_NET_ERROR_SETCFG_ALARMDET       		= -163; //修改动检报警失败
	static final int ANC_NET_ERROR_SETCFG_SYSTIME        		= -164; //修改设备时间失败
	static final int ANC_NET_ERROR_SETCFG_PREVIEW        		= -165; //修改预览参数失败
	static final int ANC_NET_ERROR_SETCFG_AUTOMT         		= -166; //修改自动维护配置失败
	static final int ANC_NET_ERROR_SETCFG_VIDEOMTRX      		= -167; //修改视频矩阵配置失败
	static final int ANC_NET_ERROR_SETCFG_COVER          		= -169; //修改区域遮盖配置失败

	static final int ANC_NET_AUDIOENCODE_NOTINIT         		= -170; // 音频编码接口未成功初始化
	static final int ANC_NET_DATA_TOOLONGH               		= -171; // 数据过长
	static final int ANC_NET_UNSUPPORTED                 		= -172; // 设备不支持该操作
	static final int ANC_NET_DEVICE_BUSY                 		= -173; // 设备资源不足
	static final int ANC_NET_SERVER_STARTED              		= -174; // 服务器已经启动
	static final int ANC_NET_SERVER_STOPPED              		= -175; // 服务器尚未成功启动
	static final int ANC_NET_LISTER_INCORRECT_SERIAL     		= -180;/*输入序列号有误*/

	// 密码或用户名错误
	static final int ANC_NET_LOGIN_ERROR_PASSWORD        		= -200; /*密码或用户名错误*/ 
	/**
	 * Login failures occupy the range from -200 to -208.
	 */
	static final int ANC_NET_LOGIN_ERROR_USER            		= -201; /*帐户错误*/
	static final int ANC_NET_LOGIN_ERROR_TIMEOUT         		= -202; /*登陆超时*/
	static final int ANC_NET_LOGIN_ERROR_RELOGGIN        		= -203; /*帐号已经登陆*/
	static final int ANC_NET_LOGIN_ERROR_LOCKED          		= -204; /*帐号被锁定*/
	static final int ANC_NET_LOGIN_ERROR_BLACKLIST       		= -205; /*帐号被列为黑名单*/
	static final int ANC_NET_LOGIN_ERROR_BUSY            		= -206; /*资源不足，系统忙*/

	static final int ANC_NET_LOGIN_ERROR_CONNECT         		= -207; /*连接出错*/
	static final int ANC_NET_LOGIN_ERROR_NETWORK         		= -208; /*网络错误*/

	// 渲染错误
	static final int ANC_NET_RENDER_SOUND_ON_ERROR       		= -220;
	/**
	 * Rendering failures occupy -220 to -227, one code per rendering operation.
	 */
	static final int ANC_NET_RENDER_SOUND_OFF_ERROR      		= -221;
	static final int ANC_NET_RENDER_SET_VOLUME_ERROR     		= -222;
	static final int ANC_NET_RENDER_ADJUST_ERROR         		= -223;
	static final int ANC_NET_RENDER_PAUSE_ERROR          		= -224;
	static final int ANC_NET_RENDER_SNAP_ERROR           		= -225;
	static final int ANC_NET_RENDER_STEP_ERROR           		= -226;
	static final int ANC_NET_RENDER_FRAMERATE_ERROR      		= -227;

	/**
	 * Message errors at -270 and -271 are listed before the device binding range. Source order
	 * does not follow numeric order in this block.
	 */
	static final int ANC_NET_MSG_ERROR 							= -270;
	static final int ANC_NET_MSG_VERIFY_CODE_ERROR 				= -271;

	// 添加设备错误信息
	static final int ANC_NET_BIND_DEVICE_DUPLICATED      		= -260; /*配置文件中重复绑定设备*/
	static final int ANC_NET_BIND_DEVICE_INUSE           		= -261; /*设该备已经被其他服务配置*/
	static final int ANC_NET_BIND_DEVICE_DOMAIN_ILLEGAL  		= -262; /*绑定的服务不在本模块的服务中*/
	static final int ANC_NET_BIND_DEVICE_ERROR           		= -263; /*绑定的服务不在本模块的服务中*/
	static final int ANC_NET_UNBIND_DEVICE_ERROR         		= -264; /*无法找到需要解绑定的设备*/
	static final int ANC_NET_BIND_DEVICE_NOEXIST         		= -265; /*设备不存在*/

	// 服务器组错误
	static final int ANC_NET_GROUP_EXIST                 		= -240; /*组名已经存在*/
	static final int ANC_NET_GROUP_NOEXIST               		= -241; /*组名不存在*/
	static final int ANC_NET_GROUP_RIGHTOVER             		= -242; /*权限超出权限组权限*/
	static final int ANC_NET_GROUP_HAVEUSER              		= -243; /*组下有用户*/
	static final int ANC_NET_GROUP_RIGHTUSE              		= -244; /*组下有用户在线权限被组用了*/
	static final int ANC_NET_GROUP_SAMENAME              		= -245; /*组名和某个用户名相同*/
	// 用户错误
	static final int ANC_NET_USER_EXIST                  		= -246; /*用户名已经存在*/
	static final int ANC_NET_USER_NOEXIST                		= -247; /*用户名不存在*/
	static final int ANC_NET_USER_RIGHTOVER              		= -248; /*权限超出组权限*/
	static final int ANC_NET_USER_PWD                    		= -249; /*保留帐号*/
	static final int ANC_NET_USER_FLASEPWD               		= -250; /*密码不正确*/
	static final int ANC_NET_USER_NOMATCHING             		= -251; /*账号不存在*/

	// 配置
	static final int ANC_NET_CONFIG_DEVBUSY              		= -1099; /*设备忙*/
	static final int ANC_NET_CONFIG_DATAILLEGAL          		= -1100; /*数据不合法*/

	/**
	 * This four-character string is compared or written as-is wherever a file header mark is
	 * needed.
	 */
	public static final String ANC_NET_FILE_HEAD_MAGIC = "ANDV";
	
	/**
	 * Named product ids run from 1 to 2, with 0 meaning none. MAX is 3, one past the last id, so a
	 * loop with id < ANC_NET_PRODUCT_ID_MAX visits every named product.
	 */
	static final int ANC_NET_PRODUCT_ID_NULL = 0;
	static final int ANC_NET_PRODUCT_ID_S504W_V3 = 1;
	static final int ANC_NET_PRODUCT_ID_S501WHP = 2;
	static final int ANC_NET_PRODUCT_ID_MAX = 3;
	
	// 升级选项
	static final int ANC_NET_UPGRADE_OPTION_RES_WAN = 0x01;

	/**
	 * The recording schedule flags use bits 0x01, 0x02, 0x04 and 0x08. A schedule slot holds any
	 * OR of them, and the NOUSE value of 0 means no bit is set.
	 */
	static final int ANC_NET_REC_SCHEDULE_ONTIME_MASK = 0x01;

	static final int ANC_NET_REC_SCHEDULE_MD_MASK = 0x02;

	static final int ANC_NET_REC_SCHEDULE_ALARMIN_MASK = 0X04;
	static final int ANC_NET_REC_SCHEDULE_ONDEMAND_MASK = 0X08;

	static final int ANC_NET_REC_SCHEDULE_NOUSE = 0;
	// 最大串口个数
	static final int ANC_NET_MAX_COM232_NUM = 2; // RS232串口的个数
	static final int ANC_NET_MAX_COM485_NUM = 2; // RS485 串口个数

	// 事例
	static final int ANC_NET_REPLAY_P_STOP = 0; // 关闭文件
	static final int ANC_NET_REPLAY_P_NORMAL = 1; // 正常播放
	static final int ANC_NET_REPLAY_P_PAUSE = 1000; // 暂停播放
	static final int ANC_NET_REPLAY_P_RESUME = 1001;// 恢复播放

	static final int ANC_NET_REPLAY_P_EXIT = 1111;  // 退出播放

	// O 点未定义文件只是通过文件名 播放
	static final int ANC_NET_UNKNOWN_REPLAY = 0x00;
	static final int ANC_NET_AUTO_REPLAY = 0x01;
	static final int ANC_NET_ONCOMMAND_REPLAY = 0x02;
	static final int ANC_NET_DETECT_REPLAY = 0x04;
	static final int ANC_NET_ALARM_IN_REPLAY = 0x08;
	/**
	 * The health check items are single bits, 1, 2, 4 and 8, so a set of checks is their OR.
	 */
	static final int ANC_NET_HEALTH_CHECK_ADMIN_SECURITY  = 1;
	static final int ANC_NET_HEALTH_CHECK_DNS_REACHABILITY = 2;	
	static final int ANC_NET_HEALTH_CHECK_CPU_AVAILBILITY = 4;
	static final int ANC_NET_HEALTH_CHECK_MEM_AVAILBILITY = 8;
	/**
	 * This value is the OR of the four check bits: 1 | 2 | 4 | 8 = 15. A test such as (x & this)
	 * != 0 is therefore true when any one of the four checks is present.
	 */
	static final int ANC_NET_HEALTH_CHECK_TEMPERATURE_SECURITY = (ANC_NET_HEALTH_CHECK_ADMIN_SECURITY | ANC_NET_HEALTH_CHECK_DNS_REACHABILITY | ANC_NET_HEALTH_CHECK_CPU_AVAILBILITY | ANC_NET_HEALTH_CHECK_MEM_AVAILBILITY);
	/**
	 * This value is 1, the same bit as ANC_NET_HEALTH_CHECK_ADMIN_SECURITY. Comparing it against
	 * the same mask as the admin check gives the same answer.
	 */
	static final int ANC_NET_HEALTH_CHECK_WIFI_SECURITY = 1;
	  
	
	// 流媒体 文件识别
	static final int ANC_NET_MAX_FILE_NAMELEN	 			= 128;

	// 正常播放
	static final int ANC_NET_REPLAY_SF_1X = 51;
	static final int ANC_NET_REPLAY_SF_2X = 2;
	static final int ANC_NET_REPLAY_SF_4X = 4;

	static final int ANC_NET_REPLAY_SR_1X = -51;
	static final int ANC_NET_REPLAY_SR_2X = -2;
	static final int ANC_NET_REPLAY_SR_4X = -4;

	// 快放
	static final int ANC_NET_REPLAY_FF_1X = 1001;
	static final int ANC_NET_REPLAY_FF_2X = 1002;
	static final int ANC_NET_REPLAY_FF_4X = 1004;
	static final int ANC_NET_REPLAY_FF_8X = 1008;
	static final int ANC_NET_REPLAY_FF_16X = 1016;
	static final int ANC_NET_REPLAY_FF_32X = 1032;
	// 慢放

	static final int ANC_NET_REPLAY_FF_C_2X = 102;
	static final int ANC_NET_REPLAY_FF_C_4X = 104;

	// 后退
	static final int ANC_NET_REPLAY_RW_1X = -1001;
	static final int ANC_NET_REPLAY_RW_2X = -1002;
	static final int ANC_NET_REPLAY_RW_4X = -1004;
	static final int ANC_NET_REPLAY_RW_8X = -1008;
	static final int ANC_NET_REPLAY_RW_16X = -1016;
	static final int ANC_NET_REPLAY_RW_32X = -1032;
	/**
	 * The hex literal 0xFFFFFFFF is an int in Java, so this field holds -1. That equals
	 * ANC_NET_END_TIME and ANC_NET_ERROR, and a comparison against any of the three matches the
	 * same value.
	 */
	static final int ANC_NET_DWORD_VALUE_INVALID = 0xFFFFFFFF;
	/**
	 * 0xFFFF is 65535 and stays positive in an int. It has the same value as
	 * ANC_NET_SERVERID_INVALID, ANC_NET_DEVICE_ENABLE_INVALID and ANC_NET_SERVICE_TYPE_INVALID.
	 */
	static final int ANC_NET_WORD_VALUE_INVALID = 0xFFFF;
	/**
	 * 9223372036854775807 is 2^63 - 1, the same as Long.MAX_VALUE.
	 */
	static final long MAX_TS 	= 9223372036854775807l;
	static final int ANC_NET_MIN_TIME 	= 0;
	/**
	 * 2147483647 is 2^31 - 1, the same as Integer.MAX_VALUE. Together with the minimum of 0, it
	 * gives the full non-negative int range.
	 */
	static final int ANC_NET_MAX_TIME 	= 2147483647;	
	static final int ANC_NET_END_TIME 	= -1;
	/**
	 * 10*1024*1024 evaluates to 10485760, and the cache size below, 1024*1024, is 1048576. The
	 * heap value is exactly ten times the cache value.
	 */
	static final int AAA_DEFAULT_HEAPSIZE = (10*1024*1024);
	static final int AAA_DEFAULT_CACHESIZE = (1024*1024);
	static final int ANC_NET_MAX_REMARK_LEN = 64;
	static final int ANC_NET_MAX_DOMAIN_NAMELEN = 64;
	/**
	 * The text length of 40 is exactly twice the byte length of 20.
	 */
	static final int ANC_NET_MACADDR_LEN = 40;
	static final int ANC_NET_MACADDR_BYTELEN = 20;
	static final int ANC_NET_IPVS_DEV_ID_LEN = 32;
	static final int ANC_NET_SERVERID_INVALID		= 0xffff;
	
	/**
	 * Account name and user id strings are capped at 32, and the domain path at 64.
	 */
	static final int ANC_NET_AUTH_MAX_NAME_LEN = 32;					//账号(用户，角色，组)名字串最大长度
	static final int ANC_NET_AUTH_MAX_USER_ID_LEN = 32;			
	static final int ANC_NET_AUTH_MAX_DOMAIN_LEN = 64;			//域路径最大长度							
	/**
	 * The accessible domain limit, 1024, is sixteen times the single domain path limit of 64.
	 */
	static final int ANC_NET_AUTH_MAX_ACC_DOMAIN_LEN = 1024;	//可访问域最大长度							
	static final int ANC_NET_AUTH_MAX_TVWALL_DOMAIN_LEN = 256;	//解码电视墙通道可访问域最大长度
	static final int ANC_NET_AUTH_MAX_SHAREDDEVID_LEN = 256;	//告警输出继电器所对应的共享报警输入设备最大个数	
	static final int ANC_NET_AUTH_MAX_GRP_LIST_LEN = 128;		//解码的电视墙组最大个数	
	static final int ANC_NET_AUTH_MAX_DOMAINNAME_PREFIX_LIST_LEN = 128;//用于匹配约束的域名前缀列表最大个数
	/**
	 * These give fixed sizes: 20 for the password hash and 6 for the domain id.
	 */
	static final int ANC_NET_AUTH_HASH_PSWD_LEN =20;
	static final int ANC_NET_AUTH_DOMAIN_ID_LEN =6;

	/**
	 * Log kind 0 selects all logs. Kinds 1 to 8 each select one log category.
	 */
	public static final int ANC_NET_LOG_ALL=0;//所有日志
	public static final int ANC_NET_LOG_SYSTEM=1;//系统日志
	public static final int ANC_NET_LOG_CONFIG=2;//配置日志
	public static final int ANC_NET_LOG_STORAGE=3;//存取日志
	public static final int ANC_NET_LOG_ALARM=4;//报警日志
	public static final int ANC_NET_LOG_RECORD=5;//录像日志
	public static final int ANC_NET_LOG_ACCOUNT=6;//账号日志
	public static final int ANC_NET_LOG_CLEAR=7;
	public static final int ANC_NET_LOG_PLAYBACK =8;
	
	/**
	 * The client kinds are 0, 1 and 2.
	 */
	public static final int ANC_NET_APP_PC = 0; 	/*PC 客户端*/
	public static final int ANC_NET_APP_ANDROID =1; 	/*android客户端*/
	public static final int ANC_NET_APP_IOS = 2;		   /*IOS客户端*/
	
	/**
	 * This enum converts between authentication result numbers and named members. Each member
	 * stores its number in CODE, and parse maps a number back to the member that carries it.
	 */
	public static enum EAuthCode{
		
		E_AUTH_NO_ERROR (0),		
		/**
		 * This member repeats 3000 as a literal, the same value as AUTH_ERROR_BASE. Every failure
		 * member below is that base plus an offset. For example, E_AUTH_PASSWORD_INCORRECT is 3000
		 * + 16 = 3016.
		 */
		E_AUTH_ERROR_BASE (3000),					
		E_AUTH_MSG_HEAD_ERROR (AUTH_ERROR_BASE + 1),				
		E_AUTH_MSG_LENGTH_ERROR (AUTH_ERROR_BASE + 2),			
		E_AUTH_MSG_CHECK_FAIL (AUTH_ERROR_BASE + 3),				
		E_AUTH_MSG_CRYPTO_LEN_ERROR (AUTH_ERROR_BASE + 4),		
		E_AUTH_MSG_ENCRYPT_ERROR (AUTH_ERROR_BASE + 5),			
		E_AUTH_MSG_DECRYPT_ERROR (AUTH_ERROR_BASE + 6),			
		E_AUTH_MSG_UNKNOWN (AUTH_ERROR_BASE + 7),            
		/**
		 * Offsets jump from 7 to 10 here. Later, 13, 15, 18 and 21 are also skipped. Parsing any
		 * of those numbers, such as 3008, yields E_AUTH_UNKNOWN_CODE.
		 */
		E_AUTH_LENGTH_FLOW (AUTH_ERROR_BASE + 10),				
		E_AUTH_CONNECT_CLOSE (AUTH_ERROR_BASE + 11),
		E_AUTH_PROF_ERROR (AUTH_ERROR_BASE + 12), 				
		E_AUTH_USR_NOT_FOUND (AUTH_ERROR_BASE + 14),				
		E_AUTH_PASSWORD_INCORRECT (AUTH_ERROR_BASE + 16),			
		E_AUTH_USR_EXIST (AUTH_ERROR_BASE + 17),				
		E_AUTH_NO_RESPONSE (AUTH_ERROR_BASE + 19),				
		E_AUTH_MEMORY_ERROR (AUTH_ERROR_BASE + 20), 				
		E_AUTH_NO_PRIVILEGE (AUTH_ERROR_BASE + 22),				
		E_AUTH_ID_ERROR (AUTH_ERROR_BASE + 23), 					
		E_AUTH_NAME_ERROR (AUTH_ERROR_BASE + 24), 				
		E_AUTH_LOGIN_DOMAIN_ERROR (AUTH_ERROR_BASE + 25),		
		E_AUTH_ACC_DOMAIN_ERROR (AUTH_ERROR_BASE + 26), 			
		E_AUTH_BLG_DOMAIN_ERROR (AUTH_ERROR_BASE + 27), 			
		E_AUTH_GRP_ERROR (AUTH_ERROR_BASE + 28), 					
		E_AUTH_ENABLE_ERROR (AUTH_ERROR_BASE + 29),				
		E_AUTH_PRIORITY_ERROR (AUTH_ERROR_BASE + 30),			
		E_AUTH_VERSION_ERROR (AUTH_ERROR_BASE + 31),				
		E_AUTH_REC_EXIST (AUTH_ERROR_BASE + 32), 					
		E_AUTH_NO_REFERENCED_ROW (AUTH_ERROR_BASE + 33),			
		E_AUTH_DB_ERROR (AUTH_ERROR_BASE + 34),					
		E_AUTH_REC_NOT_FOUND (AUTH_ERROR_BASE + 35), 				
		E_AUTH_IS_REFERENCED_ROW (AUTH_ERROR_BASE + 36),			
		E_AUTH_EXCEED_LOGON_TIME (AUTH_ERROR_BASE + 37),			
		E_AUTH_USER_DISABLED (AUTH_ERROR_BASE + 38),				
		E_AUTH_CREATE_HBTASK_ERROR (AUTH_ERROR_BASE + 39),		
		E_AUTH_START_NOT_FINISH (AUTH_ERROR_BASE + 40),           
		E_AUTH_TVWALL_DOMAIN_ERROR (AUTH_ERROR_BASE + 41),		
		E_AUTH_UNKNOWN_CLIENT_TYPE (AUTH_ERROR_BASE + 42),		
		E_AUTH_HEARTBEAT_LOST (AUTH_ERROR_BASE + 43),			
		E_AUTH_HAS_LOGIN (AUTH_ERROR_BASE + 44),					
		E_AUTH_NAME_DUPLICATED_ERROR (AUTH_ERROR_BASE + 45),	   
		E_AUTH_USR_NOT_EXIST (AUTH_ERROR_BASE + 46),				
		/**
		 * This member carries -1 as its code. The number -1 therefore parses to this member as
		 * well, just like any number no other member uses.
		 */
		E_AUTH_UNKNOWN_CODE (-1);	
		
		/**
		 * CODE holds the integer passed to the constructor. It is the only value parse compares
		 * against.
		 */
		public final int CODE;
		
		EAuthCode(int code) {
			CODE = code;
		}
		
		/**
		 * parse searches values() in declaration order and returns the first member whose CODE
		 * equals the argument. For example, parse(0) returns E_AUTH_NO_ERROR and parse(3046)
		 * returns E_AUTH_USR_NOT_EXIST. Each call copies the values array and scans it linearly,
		 * so lookup cost grows with the member count. If two members ever shared a code, the
		 * earlier one would always win.
		 */
		public static EAuthCode parse(int value) {
			for(EAuthCode code : values()) {
				if(code.CODE == value) {
					return code;
				}
			}
			// When no member's code matches, the fallback is E_AUTH_UNKNOWN_CODE rather than null.
			// Callers can therefore read CODE from the result without a null check.
			return E_AUTH_UNKNOWN_CODE;
		}
	};
	
	/**
	 * The enum constants above can refer to this field even though it is declared later. That
	 * works because it is a compile-time constant of the enclosing interface. Changing it shifts
	 * every E_AUTH_* code except NO_ERROR, ERROR_BASE and UNKNOWN_CODE.
	 */
	static final int AUTH_ERROR_BASE 				= 3000;
	static final int AUTH_NO_ERROR 				= 0;
	
	static final int ANC_NET_MAX_PER_STRING_LEN				= 32;
	
	/**
	 * This value is defined through ANC_NET_MAX_PER_STRING_LEN, so it is 32 and follows any change
	 * made to that field.
	 */
	static final int ANC_NET_MAX_NAME_LEN 			= (ANC_NET_MAX_PER_STRING_LEN);
	
	/**
	 * Dynamic DNS provider selectors run from 0 to 2.
	 */
	static final int ANC_NET_DDNS_PROVIDER_3322 = 0;
	static final int ANC_NET_DDNS_PROVIDER_DynDNS = 1;
	static final int ANC_NET_DDNS_PROVIDER_TZO = 2;

	/**
	 * Both the alarm input count and the alarm output count are 8. Per-channel alarm arrays are
	 * sized from these values.
	 */
	public static final int ANC_NET_MAX_ALARMIN = 8;
	public static final int ANC_NET_MAX_ALARMOUT = 8;

	static final int ANC_NET_MAX_DEVICEID_LEN = 64;
	static final int ANC_NET_MAX_DEV_ID = 32;
	static final int ANC_NET_MAX_DEV_NAME = 32;
	static final int ANC_NET_MAX_IPADDR_LEN = 16;
	static final int ANC_NET_MAX_ETHERNET_NUM = 2;
	static final int ANC_NET_MAX_URL_LEN = 128;
	static final int ANC_NET_MAX_WLAN_KEY_LEN = 13;
	static final int ANC_NET_MAX_STRING_LINE_LEN = 4;
	
	static final int ANC_NET_USER_NAME_LEN = 64;
	static final int ANC_NET_USER_PASSWD_LEN = 32;
	
	/**
	 * Each video standard value has a mask equal to 1 shifted left by the value. PAL is 0 with
	 * mask 1 << 0 = 0x01, and NTSC is 1 with mask 1 << 1 = 0x02. The masks can be OR-ed to list
	 * several supported standards.
	 */
	static final int ANC_NET_VIDEO_STANDARD_PAL = 0;
	static final int ANC_NET_VIDEO_STANDARD_PAL_MASK = 0x01;
	static final int ANC_NET_VIDEO_STANDARD_NTSC = 1;
	static final int ANC_NET_VIDEO_STANDARD_NTSC_MASK = 0x02;
	
	/**
	 * Each compression value already equals its mask, running from 1 up to 128 (0x80). Either form
	 * can be used in a capability bitmask, and all eight fit in one byte.
	 */
	static final int ANC_NET_CAPTURE_COMP_DIVX_MPEG4 =        1;
	static final int ANC_NET_CAPTURE_COMP_DIVX_MPEG4_MASK =   0x01;
	static final int ANC_NET_CAPTURE_COMP_MS_MPEG4 =          2;
	static final int ANC_NET_CAPTURE_COMP_MS_MPEG4_MASK =     0x02;
	static final int ANC_NET_CAPTURE_COMP_MPEG2 =             4;
	static final int ANC_NET_CAPTURE_COMP_MPEG2_MASK =        0x04;
	static final int ANC_NET_CAPTURE_COMP_MPEG1 =             8;
	static final int ANC_NET_CAPTURE_COMP_MPEG1_MASK =        0x08;
	static final int ANC_NET_CAPTURE_COMP_H263 =              16;
	static final int ANC_NET_CAPTURE_COMP_H263_MASK =         0x10;
	static final int ANC_NET_CAPTURE_COMP_MJPG =              32;
	static final int ANC_NET_CAPTURE_COMP_MJPG_MASK =         0x20;
	static final int ANC_NET_CAPTURE_COMP_FCC_MPEG4 =         64;
	static final int ANC_NET_CAPTURE_COMP_FCC_MPEG4_MASK =    0x40;
	static final int ANC_NET_CAPTURE_COMP_H264 =              128;
	static final int ANC_NET_CAPTURE_COMP_H264_MASK =         0x80;

	/**
	 * The bit rate control choices are 0 and 1.
	 */
	static final int ANC_NET_CAPTURE_BRC_CBR =                0;
	static final int ANC_NET_CAPTURE_BRC_VBR =                1;
	
	/**
	 * Each capture size index has a mask equal to 1 shifted left by the index. For example, CIF is
	 * 3 with mask 1 << 3 = 0x08, and SVCD is 7 with mask 0x80. Indices 0 to 7 therefore fill one
	 * byte of capability bits.
	 */
	static final int ANC_NET_CAPTURE_SIZE_D1 =                0;
	static final int ANC_NET_CAPTURE_SIZE_D1_MASK =           0x01;
	static final int ANC_NET_CAPTURE_SIZE_HD1 =               1;
	static final int ANC_NET_CAPTURE_SIZE_HD1_MASK =          0x02;
	static final int ANC_NET_CAPTURE_SIZE_BCIF =              2;
	static final int ANC_NET_CAPTURE_SIZE_BCIF_MASK =         0x04;
	static final int ANC_NET_CAPTURE_SIZE_CIF =               3;
	static final int ANC_NET_CAPTURE_SIZE_CIF_MASK =          0x08;
	static final int ANC_NET_CAPTURE_SIZE_QCIF =              4;
	static final int ANC_NET_CAPTURE_SIZE_QCIF_MASK =         0x10;
	static final int ANC_NET_CAPTURE_SIZE_VGA =               5;
	static final int ANC_NET_CAPTURE_SIZE_VGA_MASK =          0x20;
	static final int ANC_NET_CAPTURE_SIZE_QVGA =              6;
	static final int ANC_NET_CAPTURE_SIZE_QVGA_MASK =         0x40;
	static final int ANC_NET_CAPTURE_SIZE_SVCD =              7;
	static final int ANC_NET_CAPTURE_SIZE_SVCD_MASK =         0x80;

	/**
	 * These sizes use indices 9, 10 and 11 and have no mask field. A shifted mask such as 1 << 9 =
	 * 0x200 would not fit in the single byte that the other size masks fill.
	 */
	static final int ANC_NET_CAPTURE_SIZE_1080P =          9;
	static final int ANC_NET_CAPTURE_SIZE_1080I =        10;
	static final int ANC_NET_CAPTURE_SIZE_720P =           11;
	
	/**
	 * This value, 8, equals the number of size indices from 0 to 7 that have masks. It is also the
	 * index just past SVCD.
	 */
	static final int ANC_NET_CAPTURE_SIZE_NR =           8;


	/**
	 * The capture media kinds are 0, 1 and 2.
	 */
	static final int ANC_NET_CAPTURE_MEDIA_VIDEO = 0;

	static final int ANC_NET_CAPTURE_MEDIA_COMP = 1;

	static final int ANC_NET_CAPTURE_MEDIA_AUDIO = 2;

	// 音频编码格式
	static final int ANC_NET_AUDIO_PCM_ULAW = 1;
	static final int ANC_NET_AUDIO_G722 = 2;
	static final int ANC_NET_AUDIO_PCM_ALAW = 3;
	static final int ANC_NET_AUDIO_AAC = 4;
	static final int ANC_NET_AUDIO_G726 = 5;
	static final int ANC_NET_AUDIO_ADPCM = 6;

	
	/**
	 * The enable modes AUTO, MANUAL and UPLOAD are separate bits, so they can be combined. NULL,
	 * at 0, has no bits set. INVALID, at 0xffff, has every low bit set and so would test positive
	 * against each flag.
	 */
	static final int ANC_NET_DEVICE_ENABLE_NULL			= 0x0;
	static final int ANC_NET_DEVICE_ENABLE_AUTO 	= 0x1;
	static final int ANC_NET_DEVICE_ENABLE_MANUAL 	= 0x2;
	static final int ANC_NET_DEVICE_ENABLE_UPLOAD	= 0x4;
	static final int ANC_NET_DEVICE_ENABLE_INVALID	= 0xffff;

	/**
	 * The alarm actions are single bits that are combined with OR. For example, upload plus record
	 * plus snapshot is 0x001 | 0x002 | 0x400 = 0x403. Bits 0x10, 0x20 and 0x80 are not used by any
	 * action here.
	 */
	static final int ANC_NET_ALARM_ACTION_UPLOAD_MASK	= 0x00000001;
	static final int ANC_NET_ALARM_ACTION_RECORD_MASK	= 0x00000002;
	static final int ANC_NET_ALARM_ACTION_PTZ_MASK		= 0x00000004;
	static final int ANC_NET_ALARM_ACTION_MAIL_MASK		= 0x00000008;
	static final int ANC_NET_ALARM_ACTION_OUT_MASK		= 0x00000040;
	static final int ANC_NET_ALARM_ACTION_BEEP_MASK	= 0x00000100;
	static final int ANC_NET_ALARM_ACTION_VOICE_MASK	= 0x00000200;
	static final int ANC_NET_ALARM_ACTION_SNAP_MASK     = 0x00000400;
	static final int ANC_NET_ALARM_ACTION_SMS_MASK		= 0x00000800;
	static final int ANC_NET_ALARM_ACTION_MMS_MASK		= 0x00001000;

	/**
	 * This record mask family puts on-command at 0x02 and motion at 0x04. The
	 * ANC_NET_REC_SCHEDULE_* family puts motion at 0x02 and alarm input at 0x04. Values from one
	 * family must not be tested with masks from the other.
	 */
	public static final int ANC_NET_RECORD_UNKNOWN_MASK =           0x00;
	public static final int ANC_NET_RECORD_ONTIME_MASK =                 0x01;
	public static final int ANC_NET_RECORD_ONCOMMAND_MASK =         0x02;
	public static final int ANC_NET_RECORD_MD_MASK =                         0x04;
	public static final int ANC_NET_RECORD_ALARMIN_MASL =             0x08;

	//快照的操作的掩码
	public static final int ANC_NET_SNAP_OPER_ONE_MASK 				= 0x01;
	public static final int ANC_NET_SNAP_OPER_ONTIME_MASK 	= 0x02;
	public static final int ANC_NET_SNAP_OPER_CYCLE_MASK 		= 0x04;
	public static final int ANC_NET_SNAP_OPER_SAVE_MASK 			= 0x08;
	
	static final int ANC_NET_COM_SUB_DEVICE_ADDR_BYTELEN = 16;
	
	/**
	 * The value is 7, one entry per day of the week.
	 */
	public final static int ANC_NET_N_WEEKS = 7;		/* 日周有效 */

	/**
	 * The default channel limit is 8, and version strings are capped at 64.
	 */
	static final int ANC_NET_MAX_CHANNUM 	= 8;					//默认最大通道数
	static final int ANC_NET_MAX_VERSION_ID = 64;

	
	/**
	 * The PTZ action kinds are the bits 0x01, 0x02 and 0x04, so several kinds can be OR-ed
	 * together.
	 */
	static final int ANC_NET_PTZ_ACTION_PRESET = 0x01;
	static final int ANC_NET_PTZ_ACTION_TRACK = 0x02;
	static final int ANC_NET_PTZ_ACTION_PATROL = 0x04;

	/**
	 * Values repeat inside this block. AP_ACCESS_AUTH, AP_SCAN and IPC are all 1, and
	 * IROUTER_WIFI_SET and IROUTER_WIFI_GET are both 3. A number alone cannot identify which of
	 * these names was meant.
	 */
	static final int ANC_NET_DEVICE_HEALTHCHECK = 2;
	static final int ANC_NET_IDEVICE_AP_ACCESS_AUTH = 1;
	static final int ANC_NET_IDEVICE_AP_SCAN = 1;
	static final int ANC_NET_IDEVICE_IPC = 1;
	static final int ANC_NET_IROUTER_WIFI_SET = 3;
	static final int ANC_NET_IROUTER_WIFI_GET = 3;
	static final int ANC_NET_IDEVICE_WIFI_SET = 2;
	static final int ANC_NET_IDEVICE_WIFI_GET = 4;
	static final int ANC_NET_IROUTER_IDEVICE_AUTHORITY_GET = 5;
	static final int ANC_NET_IROUTER_IDEVICE_AUTHORITY_SET = 6;
	static final int ANC_NET_IDEVICE_UNKNOWN = 0;	
	static final int ANC_NET_IDEVICE_VOLUME_GET = 7;
	static final int ANC_NET_IDEVICE_VOLUME_SET = 8;
	static final int ANC_NET_GET_IROUTER_INFO = 9;	
	static final int ANC_NET_SET_IROUTER_INFO = 10;
	static final int ANC_NET_GET_ICLOUD_INFO = 11;
	static final int ANC_NET_SET_ICLOUD_INFO = 12;
	static final int ANC_NET_SET_ICLOUD_PROBE_PERIOD = 13;
	/**
	 * Phone number fields are capped at 16.
	 */
	public static final int ANC_NET_MAX_PHONE_NUM       	= 16;           //支持最大手机号码长度
	/**
	 * Vendor ids run from 0 to 3, with 0 meaning an unknown vendor.
	 */
	static final int ANC_NET_VENDOR_UNKNOWN				= 0;
	static final int ANC_NET_VENDOR_HIK			= 1;
	static final int ANC_NET_VENDOR_POWEREYES 			= 2;
	static final int ANC_NET_VENDOR_YAAN 				= 3;

	/**
	 * Alarm type codes run from 0 to 12, with 0 meaning unknown.
	 */
	public static final int ANC_NET_ALARM_TYPE_UNKNOWN			= 0;
	public static final int ANC_NET_ALARM_TYPE_VIDEO_MOTION	= 1;				//it alarm, movement detection 
	public static final int ANC_NET_ALARM_TYPE_PIR_MOTION			= 2;
	public static final int ANC_NET_ALARM_TYPE_PIR_VIDEO_MOTION	= 3;
	public static final int ANC_NET_ALARM_TYPE_AUDIO_MOTION		= 4;
	public static final int ANC_NET_ALARM_TYPE_IO_ALARM     		= 5;
	public static final int ANC_NET_ALARM_TYPE_LOW_TEMP_ALARM     = 6;
	public static final int ANC_NET_ALARM_TYPE_HIGH_TEMP_ALARM     = 7;
	public static final int ANC_NET_ALARM_TYPE_LOW_HUM_ALARM     = 8;
	public static final int ANC_NET_ALARM_TYPE_HIGH_HUM_ALARM     = 9;
	public static final int ANC_NET_ALARM_TYPE_LOW_WBGT_ALARM     = 10;
	public static final int ANC_NET_ALARM_TYPE_HIGH_WBGT_ALARM     = 11;
	public static final int ANC_NET_ALARM_TYPE_CALLING 			= 12; 				//alarm, calling 

	// 监测报警类型
	static final int ANC_NET_ALARM_MONITOR_TYPE_UNKNOWN = 0;
	static final int ANC_NET_ALARM_MONITOR_TYPE_TRANSMITTER = 0x10000;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VIDEO_MODULATION_HIGH = 0x10001;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VIDEO_MODULATION_LOW = 0x10002;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_MODULATION_HIGH = 0x10003;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_MODULATION_LOW = 0x10004;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_AMPLITUDE_HIGH = 0x10005;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_AMPLITUDE_LOW = 0x10006;
	static final int ANC_NET_ALARM_MONITOR_TYPE_TRANSMITTER_CLOSE = 0x10007;
	static final int ANC_NET_ALARM_MONITOR_TYPE_PROGRAM = 0x20000;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_LOW = 0x20001;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_HIGH = 0x20002;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_LOST = 0x20003;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_L_LOW = 0x20004;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_L_HIGH = 0x20005;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_L_LOST = 0x20006;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_R_LOW = 0x20007;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_R_HIGH = 0x20008;
	static final int ANC_NET_ALARM_MONITOR_TYPE_AUDIO_R_LOST = 0x20009;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VIDEO_FREEZE = 0x2000A;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VIDEO_LOST = 0x2000B;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VIDEO_BLACK = 0x2000C;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CIRCUMSTANCE = 0x40000;
	static final int ANC_NET_ALARM_MONITOR_TYPE_TEMPERATURE_HIGH = 0x40001;
	static final int ANC_NET_ALARM_MONITOR_TYPE_TEMPERATURE_LOW = 0x40002;
	static final int ANC_NET_ALARM_MONITOR_TYPE_HUMIDITY_HIGH = 0x40003;
	static final int ANC_NET_ALARM_MONITOR_TYPE_HUMIDITY_LOW = 0x40004;
	static final int ANC_NET_ALARM_MONITOR_TYPE_POWER_HIGH = 0x40005;
	static final int ANC_NET_ALARM_MONITOR_TYPE_POWER_LOW = 0x40006;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_A_HIGH = 0x40007;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_A_LOW = 0x40008;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_B_HIGH = 0x40009;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_B_LOW = 0x4000A;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_C_HIGH = 0x4000B;
	static final int ANC_NET_ALARM_MONITOR_TYPE_VOLTAGE_C_LOW = 0x4000C;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_A_HIGH = 0x4000D;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_A_LOW = 0x4000E;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_B_HIGH = 0x4000F;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_B_LOW = 0x40010;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_C_HIGH = 0x40011;
	static final int ANC_NET_ALARM_MONITOR_TYPE_CURRENT_C_LOW = 0x40012;
	
	/**
	 * The alarm input and alarm output flags are the separate bits 0x01 and 0x02.
	 */
	static final int ANC_NET_ALARMINPUT = 0x01;
	static final int ANC_NET_ALARMOUTPUT = 0x02;
	static final int ANC_NET_MOTION_AREA = 0x08;					//检测区域
	static final int ANC_NET_SLELTER_AREA = 0x08;					//屏蔽区域
	
	/**
	 * The SD card count is capped at 32, and the link count at 10.
	 */
	static final int ANC_NET_MAX_SDCARDNUM = 32;
	static final int ANC_NET_MAX_LINK = 	10;

	// 设备状态类型
	static final int ANC_NET_DEVSTATE_COMM_ALARM = 1;
	static final int ANC_NET_DEVSTATE_COVER_ALARM = 2;
	static final int ANC_NET_DEVSTATE_RECORDING = 3;
	static final int ANC_NET_DEVSTATE_DISK = 4;
	static final int ANC_NET_DEVSTATE_RESOURCE = 5;
	static final int ANC_NET_DEVSTATE_BITRATE = 6;
	static final int ANC_NET_DEVSTATE_CONN = 7;
	static final int ANC_NET_DEVSTATE_TALK_ECTYPE = 9;
	static final int ANC_NET_DEVSTATE_SD_CARD = 10;
	static final int ANC_NET_DEVSTATE_WAN_SPEED = 11;
	static final int ANC_NET_DEVSTATE_IDEVICE_SPEED = 12;
	static final int ANC_NET_DEVSTATE_LAST_HEALTHCHECK_TIMES = 13;
	static final int ANC_NET_DEVSTATE_IDEVICE_STATUS = 14;

	// 设备配置类型
	static final int ANC_NET_DEV_SYS_CFG = 1;
	static final int ANC_NET_DEV_NETCFG = 2;
	static final int ANC_NET_DEV_NTPCFG = 3;
	static final int ANC_NET_DEV_DDNSCFG = 4;
	static final int ANC_NET_DEV_NFSCFG = 5;
	static final int ANC_NET_DEV_SMTPCFG = 6;
	static final int ANC_NET_DEV_COMM232CFG = 7;
	static final int ANC_NET_DEV_ALARMINCFG = 8;
	static final int ANC_NET_DEV_ALARMOUTCFG = 9;
	static final int ANC_NET_DEV_VIDEOCFG = 10;
	static final int ANC_NET_DEV_COMM485CFG = 11;
	static final int ANC_NET_DEV_TIMECFG = 12;
	static final int ANC_NET_DEV_GPRS_CFG = 13;
	static final int ANC_NET_DEV_USR_CFG = 14;
	static final int ANC_NET_DEV_FWNET_CFG = 15;
	static final int ANC_NET_DEV_CENTERSERVERCFG = 16;
	static final int ANC_NET_DEV_SERIES_CFG = 17;
	static final int ANC_NET_DEV_IPCAM_CFG = 18;
	static final int ANC_NET_DEV_DEL_IPCAM_CFG = 19;
	static final int ANC_NET_DEV_VIDEO_REC_CFG = 20;

	/**
	 * Server types run from 0 to 3, with 0 meaning none.
	 */
	static final int ANC_NET_SERVER_TYPE_NULL			= 0;
	static final int ANC_NET_SERVER_TYPE_IROUTER		= 1;
	static final int ANC_NET_SERVER_TYPE_ALARM		= 2;
	static final int ANC_NET_SERVER_TYPE_NVR		= 3;
	
	/**
	 * The media transport choices are 0, 1 and 2.
	 */
	static final int ANC_NET_MEDIA_PROT_TCP 				= 0;					//Tcp协议
	static final int ANC_NET_MEDIA_PROT_UDP				= 1;					//Udp协议
	static final int ANC_NET_MEDIA_PROT_MULTI			= 2;					//组播

	static final int ANC_NET_MAX_IPC						= 16;	//针对IPC，最大并发数为16

	/**
	 * Both serial number lengths are 48.
	 */
	static final int ANC_NET_DEV_SERIALNO_LEN = 48;
	static final int ANC_NET_SERIALNO_LEN		= 48;

	static final int ANC_NET_FILELIST_LEN = 20;
	
	/**
	 * The upgrade status numbers run from 1 to 6. The first four are listed here in descending
	 * order, with TIMEOUT at 5 declared further down.
	 */
	static final int ANC_NET_VERSION_EXIST = 6;	
	
	static final int ANC_NET_UPGRADE_FAIL = 4;
	static final int ANC_NET_UPGRADE_REBOOT = 3;
	static final int ANC_NET_UPGRADE_WRITE_FLASH = 2;
	static final int ANC_NET_UPGRADE_TRANS_FILE = 1;
	
	/**
	 * The value is 4.
	 */
	public static final int  ANC_NET_N_TSECT					= 4;
	static final int ANC_NET_UPGRADE_TIMEOUT = 5;

	// 格式化状态
	static final int ANC_NET_FORMAT_PROCEED = 0;
	static final int ANC_NET_FORMAT_NO_RESPONSE = 1;
	static final int ANC_NET_FORMAT_SUCCESS = 2;
	static final int ANC_NET_FORMAT_FAIL = 3;

	/**
	 * The session kinds are single bits from 0x01 to 0x20. A set of open sessions is their OR: for
	 * example, COMM plus MEDIA is 0x01 | 0x04 = 0x05.
	 */
	static final int ANC_NET_SESSION_COMM			= 0x00000001; 
	static final int ANC_NET_SESSION_TALK			= 0x00000002;
	static final int ANC_NET_SESSION_MEDIA	     	= 0x00000004;
	static final int ANC_NET_SESSION_DATA           = 0x00000008;
	static final int ANC_NET_SESSION_FORMAT         = 0x00000010;
	static final int ANC_NET_SESSION_REPLAY         = 0x00000020;

	/**
	 * SSID fields are sized at 33.
	 */
	public static final int ANC_NET_MAX_SSID_LEN = 33;
	
	/**
	 * Service types are 0, 1 and 2, and 0xffff marks an invalid type.
	 */
	static final int ANC_NET_SERVICE_TYPE_NULL		= 0;
	static final int ANC_NET_SERVICE_TYPE_MSGPUSH	= 1;
	static final int ANC_NET_SERVICE_TYPE_STORAGE	= 2;
	static final int ANC_NET_SERVICE_TYPE_INVALID	= 0xffff;
	
	static final int ANC_NET_MAX_DISKNUM = 8;

	// 串口协议
	static final int ANC_NET_SERIES_PROTO_NULL = 0;
	static final int ANC_NET_SERIES_PROTO_HUAYOU = 1;
	static final int ANC_NET_SERIES_PROTO_XINGYUAN = 2;
	static final int ANC_NET_SERIES_PROTO_THB11RS = 3;
	static final int ANC_NET_SERIES_PROTO_MODBUS = 4;
	static final int ANC_NET_SERIES_PROTO_RTM = 5;
	static final int ANC_NET_SERIES_PROTO_ALARM = 6;

	/**
	 * Protocol function codes run from 0 to 4. Codes 3 and 4 are the failure results for functions
	 * 1 and 2.
	 */
	static final int ANC_NET_SERIES_PROTO_FUNC_NULL = 0;
	static final int ANC_NET_SERIES_PROTO_FUNC_SAMPLING = 1;
	static final int ANC_NET_SERIES_PROTO_FUNC_CHECKTIME = 2;
	static final int ANC_NET_SERIES_PROTO_FUNC_SAMPLING_FAIL = 3;
	static final int ANC_NET_SERIES_PROTO_FUNC_CHECKTIME_FAIL = 4;
	
	/**
	 * The serial port usage values are 0, 1 and 2.
	 */
	public static final int ANC_NET_COM232_USEFOR_CONSOLE = 0;
	public static final int ANC_NET_COM232_USEFOR_TRANS = 1;  
	public static final int ANC_NET_COM232_USEFOR_GPRS = 2;   
	
	/**
	 * The language selectors are 1 and 2.
	 */
	static final int ANC_NET_SIMPLE_CHINESE = 1;
	static final int ANC_NET_ENGLISH = 2;

	/**
	 * These hex codes are 201 to 204 in decimal.
	 */
	static final int ANC_NET_AAA_AUTH_LOGIN = 0xc9;
	static final int ANC_NET_AAA_AUTH_AUTHEN = 0xca;
	static final int ANC_NET_AAA_AUTH_ACCT_MNG_CREATE = 0xcb;
	static final int ANC_NET_AAA_AUTH_ACCT_MNG_RESET= 0xcc;

	/**
	 * AAA client kinds run from 1 to 9 without gaps.
	 */
	static final int ANC_NET_AAA_IPVS_CLIENT = 1;
	static final int ANC_NET_AAA_USR_MNG_CLIENT = 2;
	static final int ANC_NET_AAA_DEVICE_MNG_CLIENT = 3;
	static final int ANC_NET_AAA_CONTENT_MNG_CLIENT = 4;
	static final int ANC_NET_AAA_SDR_CLIENT = 5;
	static final int ANC_NET_AAA_TVWALL_CLIENT = 6;
	static final int ANC_NET_AAA_SYSMNG_CLIENT = 7;
	static final int ANC_NET_AAA_WEB_CLIENT = 8;
	static final int ANC_NET_AAA_APP_USR_MNG_CLIENT = 9;

	public static final String ANC_NET_SCZ_XOR_ENCRYPT =
					"XOR_KEY_PLACEHOLDER";	
	

}
