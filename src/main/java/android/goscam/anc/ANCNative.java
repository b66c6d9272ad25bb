package android.goscam.anc;

/**
 * Holds only native entry points and event-code constants. Calling any method before its native
 * library is loaded throws UnsatisfiedLinkError. Most calls return an int status, while logins and
 * stream opens return a long handle that later calls take back.
 */
public class ANCNative
{
	/* 初始化注册，只需要进行一次 */
	/*
	 * 
	 * CallBackListener 回调接口名字
	 * OpenTrace：是否打开日志
	 * 
	 * 返回值：0表示成功
	 * */
	public static native int iRouterInit(int CallBackListener, int OpenTrace);
   
    

	/* client 和 servermanager 登录 */
	/*
	 * pClientID  ：  客户端的ID ，一般情况下是电话号码
	 * 
	 * 返回值：
	 * 
	 * */
	//0<pRet<0xFFFFFFFF   登陆成功
	//pRet =0xFFFFFFFF   正在登陆中
	//pRet = 0   登录失败  (如果是用明文登陆方式，出现该code一般是客户输入的用户名或密码有问题)
	//pRet = -1  操作过于频繁
	//pRet = -2  陌生地方登陆，当前登陆行为被暂拒
	//pRet = -3  系统繁忙，请稍候重试 (iRouter服务器忙，请稍后重试)
	//pRet = -4  请修改安全码方可登陆(底层废除)
	public static native long iRouterLogin(long CallBackListener, int OpenTrace,String pClientID,long UserName);

	//只访问海康服务器
	//只访问时,UserName 用来 传MAC地址，Realm存入的就是 "HiKVision"
    public static native long iRouterLoginiRouter(String Realm,int OpenTrace, String pClientID,String Userpassword,  long UserName);

    /**
     * Takes the same parameters as iRouterLogin and also returns a long login handle, which the
     * hLogin-taking methods below expect.
     */
    public static native long iRouterLoginiCloud(long CallBackListener, int OpenTrace,String pClientID,long UserName);
	/* 创建域下子业务管理员，登录后获取到域下子业务管理员后才可以使用后续的接口 */
	/*
	 * hLogin:   登陆下来的句柄
	 * pUserName  ：账户 （手机号或者邮箱）
	 * pPassword  :  域下子业务管理员的密码
	 * 
	 * 返回值：=0，调用成功，其它，调用失败，失败码与服务器回调码一致
	 * 
	 * */
	public static native int iRouterAddSubDomainAdministrator(long hLogin,String pUserName,String pPassword);	
	
	/* 删除域下子业务管理员 */
	public static native int iRouterDelSubDomainAdministrator(long hLogin,String pUserName);
	
	/* 获取域下子业务管理员列表 */
	public static native int iRouterGetSubDomainAdministrator(long hLogin,long iAPPLoginCallBackRef);
	

	//添加服务器，注意，服务器的地址是一个字符串，中间根据不同的地址采用','，或者"\n"隔开
	public static native int iRouterAddServer(long hLogin,String AddServerScript);
	
	
	
	
	
	//设置脚本命令，控制来设备的界面, 本出图片
	public static native int iRouterSetConfigureScript(long hLogin,String pConfigureScript);
	
	
	
	/**
	 * Counterpart of iRouterInit, which is meant to run only once. Release login and stream
	 * handles before calling this.
	 */
	public static native int iRouterUnInit();
	
	
	//修改服务器
	public static native int iRouterUpdateServer(long hLogin,String AddServerScript);
	
	//添加服务器
	public static native int iRouterAddiRouter(long hLogin,String AddServerScript);
	
	//获取服务器
	public static native int iRouterGetiRouter(long hLogin);
	
	//修改服务器
	public static native int iRouterUpdateiRouter(long hLogin,String DevID,long UserName);
	
	//发送短信验证码 
    //当type=1(找回密码) 时,  MobOrMail 就填邮箱 或者就是手机号,否则就不要发送
        //当type=3(修改绑定) 时,  MobOrMail 就填邮箱 或者就是手机号,否则就不要发送
        //当type=4(创建子账号) 时,  MobOrMail 就填邮箱 或者就是手机号,否则就不要发送
        //当type=5(设备初始化设置密码用)时,  MobOrMail 就填设备的MAC地址,否则就不要发送
        //当type=6(设备管理员被重置密码)时,  MobOrMail 就填设备的MAC地址,否则就不要发送

    //当type=1 时,   ScCodeOrPictureCode 就填图片验证码, 否则就不要发送
    //当type=5(设备初始化设置密码用)时,  ScCodeOrPictureCode 就填短信验证码(用0000的时候此时为注册)
    //当type=6(设备管理员被重置密码) 时,  ScCodeOrPictureCode 就填短信验证码(用0000的时候此时为注册)
	/*
	 * 
	 * pThirdpartyRealm：第三方域
	  pMobOrEmail  ：账户 （手机号或者邮箱）
	  type   : 验证码动作 1T找回密码时的短信验证码,2图形验证码, 3修改绑定 ,4注册创建家庭账户,5第一次登陆时设置新密码的动作,6管理者修改家庭账户的登陆密码，而向家庭账户发送新的密码时的动作
	  hcallback  ：回调 
	 *
	 *
	 * */
	public static native int iRouterSmsCode(String pThirdpartyRealm,int type,String pMobOrEmail,String ScCodeOrPictureCode,long hcallback);


	/*创建账户   不区分域 */
	/*
	 *   pMobOrEmail  ：账户 （手机号或者邮箱）
	  pPassWord  :   密码类型的字符串
     *  pEmail   :  邮箱地址的字符串
     *  Callback  :  回调
	 *
	 */
    public static native int iRouterCreateAccountPrepare(String pMobOrEmail,int nLanguage,String pUserName,String pPassWord,String pEmail, long Callback);
	
    
    /*设置新密码      属于第三方域 */
	 /*
     *   pMobOrEmail  ：账户 （手机号或者邮箱）
	  ManagerUesr  :  第三方域
	   NewPw  :    新密码
	  hcallback     :   回调
     */
	public static native int iRouterNewPwd(String pMobOrEmail,int type,String ManagerUesr,String NewPw,long hcallback);


	
	/*重置密码	  不区分域 */  
	 /*
     *   pMobOrEmail  ：账户 （手机号或者邮箱）
	  nLanguage  :    语言
     */
     public static native int iRouterResetPwdPrepare(String pMobOrEmail,int nLanguage,String pUserName,String pPassWord,long hCallback);
	
	 //获取服务器列表
     /*
      iRouterGetServerList

      hLogin   是Login  回调返回的地址
      pProductMode  CfgServerType_SrvApp= 0x100,< 客户端监听连接服务器列表 
      */
     public static native int iRouterGetServerList(long hLogin ,int pProductMode);
     
     
    
     
	
     /*es_InvalidParam:参数有错误
    es_UserOrPasswordError:用户或密码错误
    es_UserNotOnline:用户不在线，或当前域不存在用户（没有指定用户，XY会优先找匿名登录用户，一个都找不到的时候会返回此错误）
    es_UserTokenOverdue:当前登录Token过期
    es_NotAllowConnectUser:不允许连接指定用户
    es_NotAllowThirdPartyAccess:不允许第三方访问
    es_UserBusy:用户忙，只会对匹配到指定用户连接存储一条，第一条连接的bFlag为true，其它为false
    es_UserNetworkNotReachable:网络不可达，匹配到用户还没有注册到iRouter
    es_RePasswordDifference:两次输入的密码不一致
    es_SmsCodeErrorOrOverdue:短信码错误或者过期
    es_ServerOverload:服务器过载
    es_MobFmt:电话格式不合法
    es_AlarmPhoneTaken:警告电话号码被占用
    es_NickNamePattern:昵称格式不合法（限制长度）
    es_PassPattern:密码格式不合法(限制长度)
    es_UserNameFmt:用户名格式错误(长度)
    es_RespPasswordFast:密码修改频率太快(修改过快,具体在加多少时间之后再提交由服务器告诉)
    es_UserNotExist:用户不存在
    es_UserExist:注册时候用户已存在
    es_OtherUserInLoginedDev:设备上已经登录了其它用户(已标活多用户，多用户登录接虚处理)
    es_InvalidToken:非法Token
    es_NoPwd:因为在设备上获取的用户ID没有密码，此时应该客户端发送User_NewReq请求新密码，需要调用ITSIF_CreateAccount_Prepare接口以及User_NewReq接口才算完成密码设置，然后才能继续登录
    es_Ok:成功的请求
    es_ResetPassDisable:重置密码功能被关闭
    es_QuestionMaxInputError:问题答案错误达到最大
    es_VerificationFrequent:验证过于频繁
    es_QuestionStat:验证问题不是正常状态
    es_UserNotLogined:用户没有登录
    es_UserInTheDenyMaxSleep:用户登录时密码输入错误已达最大次数
    es_InitializeError：初始化失败
    es_SetPasswordError：服务端密码设置失败
    es_ItialDaoError：数据库操作错误
    es_RespOverflowError：回去服务器时超时
    es_InvalidUserOrPassword:用户名或密码错误
    es_Offline：用户网络不可达
    es_Busy:号码忙(已接对方用户正在使用中)
    es_CantFindServer:找不到服务器
    es_DelayRetry:延时重试
    es_LicenseCountErr:授权证书达到最大
    */
     
     public static native int iRouterGetUserList(long hLogin,long iAPPLoginCallBackRef);
     
     //修改用户可用状态
     public static native int iRouterChangeUserEnabled(long hLogin,String pUserName,int nEnabled,long pCallBack);
     
     //修改用户密码
     public static native int iRouterChangeUserPwd(long hLogin,String pUserName,String pOldPassword,String pNewPassword,long pCallBack);
     
    
	//绑定监控点到业务
     /*
      pProductNum ： 监控点名字
      DeviceAdd   :    监控点地址
      pAlarmMob   ：  报警推送手机号。。。
      pAlarmMail  :  报警推送邮箱
      pUserName  :   账户 （手机号或者邮箱）
      
	*/
     public static native int iRouterBind(long hLogin,String pProductNum, String DeviceAdd,String pAlarmMob,String pAlarmMail,String pUserName,boolean bUpdate,long bindCallback); 
     
     //通过设备MAC地址绑定
     public static native int iRouterBindByDevMac(long hLogin,String pDevMac,String pUserName,boolean bUpdate);
     
     
   //解放监控点到业务
     /*
      DeviceAdd   :    监控点地址
	*/
    public static native int iRouterUnBind(long hLogin,String DeviceAdd,boolean bLogout,long CallBackSoid);
    
	/**
	 * Takes the login handle and a product number. Results are expected through the
	 * JNET_EET_UPGRADEINFO_NOTIFY event.
	 */
	public static native int iRouterUpgradeRequest(long hLogin,String pProductNum);
	
	/**
	 * Passes the required version as a string, so the caller decides which version is activated.
	 */
	public static native int iRouterUpgradeActivate(long hLogin,String iRouterRequiredVer);
	
	/**
	 * Same arguments as iRouterUpgradeActivate, but it only reads the upgrade information.
	 */
	public static native int iRouterGetUpgradeInfo(long hLogin,String iRouterRequiredVer);
	//注册设备到服务器
	 /*
     pSerial  是设备的SN号。
     pTimer   是到制造商获取的时间，iRouter设备首次使用注册此值后，会分配给IP地址。
     bAvoidBind  用来设置断线之后在进来时会不会迅速做到之前的监控点绑定。方便搜索回来的地址的完全性。
     hLogin   是Login  回调返回的地址
     */
	public static native int iRouterAppRegisterReq(long hLogin,String pSerial, String pTimer,int bAvoidBind,long pCallBack);
	
	//注销设备到服务器
    public static native int iRouterAppUnRegisterReq(long hLogin, String pSerial, String pTimer,int bRes);
	
    
    
	//创建AAA的登陆
	/*
	 * pServerAddress：AAA服务器的地址
	  pServerPort   :    AAA服务器的端口
	  pUser  ：域下子业务管理员
	  pPassword  :    域下子业务管理员的密码
      成功：0<返回值<=0xffffffff 是AAA的句柄
      失败：
	  */ 
	public static native long iRouterAAALogin(String pServerAddress,int pServerPort,String pUser,String pPassword,int ExpiredTime,int nProtocol,long pCallBack);
	
	//创建AAA的登陆，和上面的唯一的区别就是第3个字段，之前传的时业务员的MOB，现在传业务员的用户名，
	public static native long iRouterAAALoginByName(String pServerAddress,int pServerPort,String pUser,String pPassword,int ExpiredTime,int nProtocol,long pCallBack);
	
	
	
	//关闭AAA的登陆
	/*
	 * pRes: 0表示成功，-1表示网络断开，其它描述错误信息
	 * (参数) 
	 * hAAA: AAA的登陆句柄，成功：返回指定的AAA的句柄
	 * 返回值：
	  * 0：成功，操作已发出
	  *-1：网络断开
	  *其它（error_code）参考上面的错误码
	  */
	 public static native int iRouterAAALogout(long pRes,long hAAA);
	 
	 //iRouter登陆的注销
	 public static native int iRouterLogout(long pRes,long hIRouter);
	 
	 
	 
	 //苗扣P2P
	 public static native long iRouterOpenStream(long hIRouter,String DeviceIDReq,int nChn, long pCallBack);
	 
	 /**
	  * hStream is the long handle returned by iRouterOpenStream or iRouterOpenStreamiRouter.
	  * Stopping returns only an int status.
	  */
	 public static native int iRouterStopStream(long hStream);
	 
	 /**
	  * Returns a replay handle that must be handed to iRouterStopReplay, not to iRouterStopStream.
	  */
	 public static native long iRouterOpenReplay(long Res,String DeviceIDReq,String pPlayTime,long pCallBack);
	 
	 /**
	  * Closes the replay opened by iRouterOpenReplay.
	  */
	 public static native int iRouterStopReplay(long iMyHandReplay);
	 
	 
	 
	 
	 
	 
	 //以上都是BMS的，下面是海康的API
	 public static native long iRouterOpenStreamiRouter(int iType, String pPara,int nChn,long pCallBack);
	 
	 /**
	  * nLen is passed separately from the array, so it should equal the number of audio bytes
	  * actually filled in pAudio. hTalk is the handle returned by iRouterTalkStart.
	  */
	 public static native int iRouterTalkSend(long hTalk,byte[] pAudio,int nLen);
	 
	 /**
	  * Returns the long talk handle that iRouterTalkSend and iRouterTalkStop take.
	  */
	 public static native long iRouterTalkStart(long iType,String pPara,long pCallBack);
	 
	 /**
	  * Ends the session opened by iRouterTalkStart. Do not use the same hTalk with iRouterTalkSend
	  * afterwards.
	  */
	 public static native int iRouterTalkStop(long hTalk);
	 
	 
	 public static native int iRouterTelnetStart(long iType,int nPort, int pAgentIP);
	 /**
	  * nLen is given apart from the byte array, so it should match the number of bytes filled in
	  * pAudio.
	  */
	 public static native int iRouterTelnetSend(long hStream,byte[] pAudio,int nLen);
	 
	 
	//多线程测试
	 public static native byte[] iRouterTEST(long pCallBack);
		

	 //抓拍
	 public static native int iRouterSnapPicture(long iMyHand,String pStreamID,long pCallBack);
	 /**
	  * Takes the same handle and pStreamID that were passed to iRouterSnapPicture, so it stops
	  * that capture.
	  */
	 public static native int iRouterStopSnapPicture(long iMyHand,String pStreamID);
	
	
	 
	 
	 /**
	  * -1 sits outside the 9999000-based range, so it can never collide with a real event code.
	  */
	 public static final int JNET_EET_UNKNOWN                             = (-1);               //< 未知
	 /**
	  * Event codes are numbered upward from this base, so each one is fixed: JNET_EET_LOGIN is
	  * 9999000 + 1 = 9999001, and JNET_EET_FORGET_PWD_NOTIFY is 9999000 + 26 = 9999026. Changing
	  * the base or an offset changes the number every matching callback compares against, so
	  * append new events instead of renumbering.
	  */
	 public static final int JNET_EET_LOGINING                              = (9999000);         //< 正在登录
	 public static final int JNET_EET_LOGIN                                    = (JNET_EET_LOGINING+1);   //< 登录
	 public static final int JNET_EET_LOGIN_ERROR                         = (JNET_EET_LOGINING+2); //< 登录失败
	 public static final int JNET_EET_IROUTER_LIST_NOTIFY               = (JNET_EET_LOGINING+3); //< IRouter列表通知
	 public static final int JNET_EET_UPGRADEINFO_NOTIFY              = (JNET_EET_LOGINING+4); //<读取最新软件版本信息返回
	 public static final int JNET_EET_CREATE_ACCOUNT_NOTIFY     = (JNET_EET_LOGINING+5); //< 创建账户
	 public static final int JNET_EET_RESET_PWD_NOTIFY                 = (JNET_EET_LOGINING+6); //< 重置密码
	 public static final int JNET_EET_VERIFICATION_PICTURE           = (JNET_EET_LOGINING+7); //< 请求登录验证图片回调
	 public static final int JNET_EET_VERIFICATION_CODE               = (JNET_EET_LOGINING+8); //< 请求验证码回调
	 public static final int JNET_EET_NEW_PWD                                = (JNET_EET_LOGINING+9); //< 请求新密码回调
	 public static final int JNET_EET_BIND_NOTIFY                           = (JNET_EET_LOGINING+10); //< 请求绑定业务
	 public static final int JNET_EET_USER_GET_NOTIFY                 = (JNET_EET_LOGINING+11); //< 获取用户列表
	 public static final int JNET_EET_USER_ADD_NOTIFY                 = (JNET_EET_LOGINING+12); //< 添加用户
	 public static final int JNET_EET_USER_DEL_NOTIFY                  = (JNET_EET_LOGINING+13); //< 删除用户
	 public static final int JNET_EET_CHANGE_PWD_NOTIFY         = (JNET_EET_LOGINING+14); //< 修改密码
	 public static final int JNET_EET_CHANGE_ENABLED_NOTIFY  = (JNET_EET_LOGINING+15); //< 用户可用状态改变
	 public static final int JNET_EET_IROUTERSVR_LIST_NOTIFY = (JNET_EET_LOGINING+16); //< 获取服务器列表
	 public static final int JNET_EET_ALARMSVR_LIST_NOTIFY  = (JNET_EET_LOGINING+17); //< 告警服务器
	 public static final int JNET_EET_NVRSVR_LIST_NOTIFY         = (JNET_EET_LOGINING+18); //< NVR服务器
	 public static final int JNET_EET_DEV_REGISTER_NOTIFY        = (JNET_EET_LOGINING+19); //< 注册设备
	 public static final int JNET_EET_ADMIN_USER_GET_NOTIFY           = (JNET_EET_LOGINING+20); //< 管理员获取
	 public static final int JNET_EET_ADMIN_USER_ADD_NOTIFY           = (JNET_EET_LOGINING+21); //< 管理员新加
	 public static final int JNET_EET_ADMIN_USER_DEL_NOTIFY            = (JNET_EET_LOGINING+22); //< 删除管理员
	 public static final int JNET_EET_LOGOUT_NOTIFY               = (JNET_EET_LOGINING+23); //< 注销iRouter登陆
	 public static final int JNET_EET_UNBIND_NOTIFY               = (JNET_EET_LOGINING+24);        //< 解除绑定
	 public static final int JNET_EET_UPDATEDEVICE_NOTIFY         = (JNET_EET_LOGINING+25);             //< 更新设备信息
	 /**
	  * This and JNET_EET_RESET_PWD_NOTIFY carry the same label but are different codes (9999026
	  * and 9999006), so a handler must test for each one separately.
	  */
	 public static final int JNET_EET_FORGET_PWD_NOTIFY         = (JNET_EET_LOGINING + 26);        //< 重置密码
	 
	
}
