/*
 * Drives account and device requests against a native router library. Public static methods store
 * their inputs in the shared AncConfigManager singleton and submit an EAncApi step to one
 * background thread, where AncApiCaller reads them back and calls the matching ANCNative method
 * with the step's code as user parameter. Native code answers through JniAncAAAAPICallBackFunc,
 * which parses the JSON, stores returned ids or codes, and either submits the next step of a
 * multi-step flow or hands the result to every registered IAncApiCallback. Since inputs travel
 * through the manager, a new call overwrites values a pending task will read.
 */
package android.goscam.anc;

import android.goscam.anc.bin.AncDevice;
import android.goscam.anc.json.CommonRespParser;
import android.goscam.dbg.dbg;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AncApi implements AncConstants {

	/**
	 * Each constant's CODE is one more than the previous, so SignUpGetCode is 1 through
	 * UpdateDevice at 15, with Unknown at 0. The code doubles as the native user parameter and the
	 * mFutures key, so renumbering changes how responses map back.
	 */
	public enum EAncApi {
		SignUpGetCode(1),
		SignUpCheckCode(SignUpGetCode.CODE+1),
		SignUpSetPasswd(SignUpCheckCode.CODE+1),
		SignUp(SignUpSetPasswd.CODE+1),
		Login(SignUp.CODE+1),
		Bind(Login.CODE+1),
		Unbind(Bind.CODE+1),
		Logout(Unbind.CODE+1),
		GetDeviceList(Logout.CODE+1),
		ResetPasswd(GetDeviceList.CODE+1),
		ForgetGetCode(ResetPasswd.CODE+1),
		ForgetCheckCode(ForgetGetCode.CODE+1),
		ForgetSetPasswd(ForgetCheckCode.CODE+1),
		ForgetPasswd(ForgetSetPasswd.CODE+1),
		UpdateDevice(ForgetPasswd.CODE+1),
		Unknown(0);
		
		public final int CODE;
		EAncApi(int code){
			CODE = code;
		};
		/**
		 * Linear scan over values(). A code with no match, such as 16 or a negative, yields
		 * Unknown, as does 0 itself.
		 */
		public static EAncApi parse(int code){
			for(EAncApi api : EAncApi.values()){
				if(api.CODE==code)return api; 
			}
			return Unknown;
		}
	}
	
	/**
	 * rspParser is null for an empty device list; otherwise it holds the native JSON response or a
	 * locally generated error.
	 */
	public static interface IAncApiCallback{
		public void onAncApiCallback(EAncApi api, CommonRespParser rspParser);
	}
	
	
	private static final AncApi mInstance = new AncApi();
	/**
	 * Listeners, guarded by synchronizing on the list itself; addCallback keeps duplicates out.
	 */
	private final List<IAncApiCallback> mRespList = new LinkedList<IAncApiCallback>(); 
	/**
	 * One worker thread, so native requests run one at a time in submission order.
	 */
	private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Latest Future per EAncApi CODE, used by submit to cancel an earlier request of the same
	 * kind; clean nulls the entry when a task finishes.
	 */
	private final SparseArray<Future<?>> mFutures = new SparseArray<Future<?>>();
	/**
	 * Copy-on-write lets getAncDevices callers iterate while native callbacks add devices; the
	 * synchronized blocks make check-then-add atomic.
	 */
	private final List<AncDevice> mAncDevicesList = new CopyOnWriteArrayList<AncDevice>();
	
	public static AncApi getInstance(){
		return mInstance;
	}
	
	private AncApi() {
		
	}
	
	public static void loadLibrary(){
		if(mInstance==null)return;
		
		final String[] GOS_LIBS = new String[]{
			"iRouter",
		};
		
		// loadLibrary runs on the calling thread but iRouterInit runs on a new thread, so this
		// method returns before init finishes; the sizes passed are 1048576 and 10485760.
		for(int i = 0, end = GOS_LIBS.length; i < end; i++){
			try{
			
				System.loadLibrary(GOS_LIBS[i]);
				// The anonymous Runnable can only capture a final variable, hence the copy of i.
				final int j = i;
				new Thread(new Runnable() {
					@Override
					public void run() {
						int init_result = ANCNative.iRouterInit(1024*1024, 10*1024*1024);
						dbg.d(GOS_LIBS[j] + " loaded. init="+init_result);
					}
				}).start();
			
			}catch (Exception e) {
				dbg.e(GOS_LIBS[i], e);
				continue;
			}
		}
		
	}
	
	/**
	 * Returns the live list, not a copy; each GetDeviceList request empties it and later native
	 * callbacks refill it.
	 */
	public List<AncDevice> getAncDevices(){return mAncDevicesList;}
	private void clearAncDevices(){
		synchronized (mAncDevicesList) {
			mAncDevicesList.clear();	
		}
	}
	/**
	 * A device already present by equals is skipped, so repeated device-list responses don't
	 * duplicate entries.
	 */
	private void addAncDevice(AncDevice ancDev){
		synchronized (mAncDevicesList) {
			if(!mAncDevicesList.contains(ancDev))
				mAncDevicesList.add(ancDev);
		}
	}
	private void addAncDevices(AncDevice[] ancDevs){
		synchronized (mAncDevicesList) {
			// Java monitors are reentrant, so locking again in addAncDevice cannot deadlock;
			// holding the lock across the loop keeps a batch from interleaving with a clear.
			for(AncDevice dev : ancDevs)
				addAncDevice(dev);
		}
	}
	
	/**
	 * Performs one EAncApi step, reading every argument from AncConfigManager when it runs, not
	 * when it was submitted.
	 */
	private static class AncApiCaller implements Runnable{
		private EAncApi mApi;
		
		AncApiCaller(EAncApi api) throws Exception{
			if(api==null){
				throw new Exception("AncApi can not be NULL");
			}
			mApi = api;
		}
		
		@Override
		public void run() {
			long ret = 0;

			AncConfigManager manager = AncConfigManager.getInstance();
			// The CODE comes back as the user parameter in the JSON response, where EAncApi.parse
			// maps it to the step; SignUpCheckCode, for example, sends 2.
			final long UID = mApi.CODE;
			checkIfConfigsChanged(mApi);
			// SignUp, ForgetPasswd and Unknown have no case: submit never receives the first two,
			// which only label dispatched results, and it rejects Unknown.
			switch (mApi) {
			case SignUpGetCode:{
				ret = ANCNative.iRouterCreateAccountPrepare(
						manager.getAAAHost(), 
						manager.getAAAPort(),
						manager.getAAADomain(), 
						manager.getUserName(), 
						manager.getEmail(),
						UID);
				dbg.d("iRouterCreateAccountPrepare="+ret, UID);
			}break;
			case SignUpCheckCode:{
				ret = ANCNative.iRouterSmsCode(
						manager.getAAAHost(), 
						manager.getAAAPort(),
						manager.getUserId(), 
						manager.getChkCode(),
						UID);
				dbg.d(mApi, "iRouterSmsCode="+ret, UID);
			}break;
			case SignUpSetPasswd:{
				ret = ANCNative.iRouterNewPwd(
						manager.getAAAHost(), 
						manager.getAAAPort(),
						manager.getUserId(), 
						manager.getNewPasswd(),
						UID);
				dbg.d("iRouterNewPwd="+ret, manager.getUserId(), UID);
			}break;
			case Login:{
				ret = ANCNative.iRouterAAALoginByName(
						manager.getAAAHost(), 
						manager.getAAAPort(), 
						manager.getUserName(),
						manager.getPassword(), 
						1,
						201,//Hex: 0xc9 
						UID);
				// The native return value becomes the login id that Bind, Unbind, Logout,
				// GetDeviceList, ResetPasswd and UpdateDevice later send.
				manager.setLoginId(ret);
				dbg.d("iRouterAAALoginByName="+ret, manager.getUserName(), UID);
			}break;
			case Bind:{
				// The device id is the AAA domain with the device uid appended, e.g. domain "d"
				// and uid "42" give "d42"; Unbind builds it the same way.
				String DEV_ID = manager.getAAADomain()+manager.getBindingDevUid();
				boolean IS_OWNER = manager.isBindingDevOwner();
				long loginId = manager.getLoginId();
				dbg.d(loginId, DEV_ID, IS_OWNER);
				ret = ANCNative.iRouterBind(
						loginId,
						DEV_ID, 
						manager.getBindingDevName(), 
						manager.getBindingDevMAC(), 
						manager.getBindingAuthUsr(), 
						manager.getBindingAuthPwd(),
						IS_OWNER,
						UID);
				dbg.d(loginId, DEV_ID, IS_OWNER);
				dbg.d("iRouterBind="+ret, UID);
			}break;
			case Unbind:{
				ret = ANCNative.iRouterUnBind(
						manager.getLoginId(),
						manager.getAAADomain()+manager.getUnbindingDevUid(), 
						manager.isUnbindingDevOwner(),
						UID);
				Log.d("AncApi", "iRouterBind="+ret+","+manager.getLoginId()+","+manager.getAAADomain()+manager.getUnbindingDevUid()+","+manager.isUnbindingDevOwner()+","+UID);
			}break;
			case Logout:{
				ret = ANCNative.iRouterAAALogout(
						manager.getLoginId(), 
						UID);
				dbg.d("iRouterAAALogout="+ret, manager.getUserId(), UID);
				// Only a zero result resets the stored login id to -1; any other result keeps it.
				if(ret == 0L)
					manager.setLoginId(-1);
			}break;
			case GetDeviceList:{
				// Emptied before the request so the 9999003 responses that follow rebuild the
				// list; this native call is the only one here without UID.
				getInstance().clearAncDevices();
				ret = ANCNative.iRouterGetiRouter(manager.getLoginId());
				dbg.d("iRouterGetiRouter="+ret, "loginId="+manager.getLoginId(),UID);
			}break;
			case ResetPasswd:{
				ret = ANCNative.iRouterChangeUserPwd(manager.getLoginId(), manager.getUserId(), manager.getOldPasswd(), manager.getNewPasswd(), UID);
				dbg.d("iRouterChangeUserPwd="+ret, manager.getLoginId(), manager.getUserId(), UID);
			}break;
			case ForgetGetCode:{
				// Sends the fixed DEFAULT_FORGET_EMAIL rather than an email supplied by the
				// caller.
				ret = ANCNative.iRouterResetPwdPrepare(
						manager.getAAAHost(), 
						manager.getAAAPort(), 
						manager.getForgetUser(), 
						DEFAULT_FORGET_EMAIL,
						UID);
				dbg.d("iRouterResetPwdPrepare="+ret, manager.getForgetUser(), DEFAULT_FORGET_EMAIL, UID);
			}break;
			case ForgetCheckCode:{
				ret = ANCNative.iRouterSmsCode(
						manager.getAAAHost(), 
						manager.getAAAPort(),
						manager.getForgetUserId(), 
						manager.getForgetChkCode(),
						UID);
				dbg.d(mApi, "iRouterSmsCode="+ret, UID);
			}break;
			case ForgetSetPasswd:{
				ret = ANCNative.iRouterNewPwd(
						manager.getAAAHost(), 
						manager.getAAAPort(),
						manager.getForgetUserId(), 
						manager.getForgetPasswd(),
						UID);
				dbg.d(mApi, "iRouterNewPwd="+ret, manager.getForgetUserId(), UID);
			}break;
			case UpdateDevice:{
				// Sends whatever getUpdateDevJson returns; updateDeviceInfo itself only sets the
				// uid and name.
				ret = ANCNative.iRouterUpdateiRouter(
						manager.getLoginId(), 
						manager.getUpdateDevJson(), 
						UID);
				dbg.d("iRouterUpdateiRouter="+ret, manager.getLoginId(), manager.getUpdateDevJson(), UID);
			}break;
			
			}
			
			
			// Drops this step's Future once the call returns, so a later cancel for the same step
			// finds nothing to interrupt.
			getInstance().clean(mApi);
		}
	}
	

	// Called from native code with the JSON response of an AAA request
	public static void JniAncAAAAPICallBackFunc(long UID, final String jsonMesg) {

		// A null message is logged and dropped, so no listener hears about that request.
		if(jsonMesg == null){
			dbg.e("NULL jsonMesg", UID);
			return;
		}
		dbg.e("json: "+jsonMesg);
		AncConfigManager manager = AncConfigManager.getInstance();
		CommonRespParser parser = new CommonRespParser(jsonMesg);
		// Some event types finish a flow and notify listeners, while 9999005, 9999008 and 9999009
		// drive the sign-up and forget-password chains by submitting the next step.
		switch(parser.getEventType()){
		case 9999001:{
			dispatchEvent(EAncApi.Login, parser);
		}break;
		case 9999003:{
			// A non-empty device list is stored without notifying anyone; only a null or empty
			// list is dispatched, and then with a null parser.
			AncDevice[] devs = parser.parseDeviceList();
			if(devs!=null&&devs.length>0)getInstance().addAncDevices(devs);
			else dispatchEvent(EAncApi.GetDeviceList,null);
		}break;
		case 9999005:{
			// On status 0 the returned user id and check code are stored and SignUpCheckCode is
			// submitted at once; any other status ends sign-up with a SignUp event.
			if(0==parser.getStatus()){
				Object[] objs = parser.parseCreateAccountPrepare();
				manager.setUserId((String)objs[0]);
				manager.setChkCode((String)objs[1]);
				getInstance().submit(EAncApi.SignUpCheckCode);
			}else {
				dispatchEvent(EAncApi.SignUp, parser);
			}
		}break;
		case 9999008:{
			// The echoed CODE tells apart the two uses of the same native check-code call, e.g. 2
			// selects SignUpCheckCode and 12 selects ForgetCheckCode.
			EAncApi api = EAncApi.parse(parser.getUserParam());
			switch (api) {
			case SignUpCheckCode:{
				// Data type 0 advances to the set-password step; any other value reports the
				// result as failure of the flow.
				if(parser.getDataType()==0){
					getInstance().submit(EAncApi.SignUpSetPasswd);
				}else{
					dispatchEvent(EAncApi.SignUp, parser);
				}
			}break;
			case ForgetCheckCode:{
				if(parser.getDataType()==0){
					getInstance().submit(EAncApi.ForgetSetPasswd);
				}else{
					dispatchEvent(EAncApi.ForgetPasswd, parser);
				}
			}break;
			default:{
				dispatchEvent(EAncApi.Unknown, parser);
			}
			}
		}break;
		case 9999009:{
			// The set-password response ends either chain, dispatched as SignUp or ForgetPasswd
			// whatever its content.
			EAncApi api = EAncApi.parse(parser.getUserParam());
			switch (api) {
			case SignUpSetPasswd:{
				dispatchEvent(EAncApi.SignUp, parser);
			}break;
			case ForgetSetPasswd:{
				
				dispatchEvent(EAncApi.ForgetPasswd, parser);
			}break;
			default:{
				dispatchEvent(EAncApi.Unknown, parser);
			}
			}
		}break;
		case 9999024:{
			dispatchEvent(EAncApi.Unbind, parser);
		}break;
		case 9999025:{
			dispatchEvent(EAncApi.UpdateDevice, parser);
		}break;
		case 9999010:{
			dispatchEvent(EAncApi.Bind, parser);
		}break;
		case 9999023:{
			dispatchEvent(EAncApi.Logout, parser);
		}break;
		// Both event types are handled alike: on status 0 the id and code are stored for
		// forgetPasswd, and the result is dispatched as ForgetGetCode in every case.
		case 9999006:
		case 9999026:{
			if(0==parser.getStatus()){
				Object[] objs = parser.parseCreateAccountPrepare();
				manager.setForgetUserId((String)objs[0]);
				manager.setForgetChkCode((String)objs[1]);
			}
			dispatchEvent(EAncApi.ForgetGetCode, parser);
		}break;
		
		}
		
	}
	
	

	/**
	 * cancel interrupts any earlier request of the same kind still queued or running before the
	 * new task is queued; only null or Unknown gives false.
	 */
	private boolean submit(EAncApi ancApi){
		if(ancApi==null||ancApi.equals(EAncApi.Unknown))return false;
		cancel(ancApi);
		Future<?> f = null;
		try{
			f = mExecutorService.submit(new AncApiCaller(ancApi));
		}catch (Exception e) {
			e.printStackTrace();
			dbg.e(e);
		}
		mFutures.put(ancApi.CODE, f);
		return true;
	}
	private boolean clean(EAncApi ancApi){
		if(ancApi==null||ancApi.equals(EAncApi.Unknown))return false;
		mFutures.put(ancApi.CODE, null);
		return true;
	}
	/**
	 * True only when a live Future was found and cancel succeeded; a finished, cancelled or
	 * cleaned step gives false.
	 */
	private boolean cancel(EAncApi ancApi){
		if(ancApi==null||ancApi.equals(EAncApi.Unknown))return false;
		Future<?> f = mFutures.get(ancApi.CODE);
		if(f!=null&&!f.isDone()&&!f.isCancelled()){
			return f.cancel(true);
		}
		return false;
	}
	
	
	/**
	 * Null and an already registered callback are ignored.
	 */
	public static void addCallback(IAncApiCallback c){
		if(c==null)return;
		synchronized (mInstance.mRespList) {
			if(mInstance.mRespList.contains(c))return;
			mInstance.mRespList.add(c);
		}
	}
	public static void removeCallback(IAncApiCallback c){
		if(c==null)return;
		synchronized (getInstance().mRespList) {
			if(!mInstance.mRespList.contains(c))return;
			mInstance.mRespList.remove(c);
		}
	}
	
	/**
	 * Iterating a copy lets a callback remove itself without ConcurrentModificationException;
	 * callbacks run holding the list lock, on whichever thread delivered the result.
	 */
	private static void dispatchEvent(EAncApi ancApi, CommonRespParser rspParser){
		synchronized (getInstance().mRespList) {
			for(IAncApiCallback callback : new LinkedList<IAncApiCallback>(mInstance.mRespList))
				callback.onAncApiCallback(ancApi, rspParser);
		}
	}
	
	
	private static void checkIfConfigsChanged(EAncApi ancApi){
	}
	
	private static final boolean CHECKING_CONFIG = false;
	
	private static final String DEFAULT_FORGET_EMAIL = "xxxxxx";
	private static final String DEFAULT_IPC_USR = "admin";
	private static final String DEFAULT_IPC_PWD = "goscam123";
	private static final String DEFAULT_DEV_MAC = "FF:FF:FF:FF:FF";
	/**
	 * The chain runs SignUpGetCode, SignUpCheckCode and SignUpSetPasswd, ending in one SignUp
	 * event, or in an earlier SignUp event on failure.
	 */
	public static void signUp(String newUsr, String newEmail, String newSetPasswd){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setUserName(newUsr)
			 .setEmail(newEmail)
			 .setNewPasswd(newSetPasswd);
		
		getInstance().submit(EAncApi.SignUpGetCode);
	}

	/**
	 * ResetPasswd sends the old and new passwords with the stored login and user ids; it does not
	 * read the check code set here.
	 */
	public static void resetPassword(String oldPasswd, String newSetPasswd, String chkCode){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setOldPasswd(oldPasswd)
			 .setNewPasswd(newSetPasswd)
			 .setChkCode(chkCode);
		
		getInstance().submit(EAncApi.ResetPasswd);
	}
	
	public static void forgetPasswdGetCode(String forgetUser){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setForgetUser(forgetUser);
		
		getInstance().submit(EAncApi.ForgetGetCode);
	}
	
	/**
	 * Needs a forget user id and check code stored by an earlier successful forgetPasswdGetCode;
	 * without them the error is dispatched at once on the calling thread. Otherwise the code given
	 * here replaces the stored one before ForgetCheckCode runs.
	 */
	public static void forgetPasswd(String forgetUser, String forgetPasswd, String forgetChkCode){
		AncConfigManager manager = AncConfigManager.getInstance();
		if(TextUtils.isEmpty(manager.getForgetUserId())||TextUtils.isEmpty(manager.getForgetChkCode())){
			dispatchEvent(EAncApi.ForgetPasswd, CommonRespParser.genForgetPassVerifiErrResp());
			return;
		}
		
		manager.setForgetUser(forgetUser)
			 .setForgetPasswd(forgetPasswd)
			 .setForgetChkCode(forgetChkCode);
		
		getInstance().submit(EAncApi.ForgetCheckCode);
	}
	
	
	public static void login(String loginEmail, String loginPasswd){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setUserName(loginEmail)
			 .setPassword(loginPasswd);
		
		getInstance().submit(EAncApi.Login);
	}
	
	public static void logout(){
		getInstance().submit(EAncApi.Logout);
	}
	
	/**
	 * The fourth argument is stored as the binding MAC.
	 */
	public static void bind(String uid, String name, String devname, String devusr, String devpasswd, boolean bOwner){
		dbg.d(uid, bOwner);
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setBindingDevUid(uid)
			 .setBindingDevName(name)
			 .setBindingDevMAC(devname)
			 .setBindingAuthUsr(devusr)
			 .setBindingAuthPwd(devpasswd)
			 .setBindingDevOwner(bOwner);
		
		getInstance().submit(EAncApi.Bind);
	}
	/**
	 * Takes the class defaults for the MAC, device user and device password.
	 */
	public static void bind(String uid, String name, boolean bOwner){
		bind(uid, name, DEFAULT_DEV_MAC, DEFAULT_IPC_USR, DEFAULT_IPC_PWD, bOwner);
	}
	
	public static void unbind(String uid, boolean bOwner){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setUnbindingDevUid(uid)
			 .setUnbindingDevOwner(bOwner);
		
		getInstance().submit(EAncApi.Unbind);
	}
	
	public static void getDeviceList(){
		getInstance().submit(EAncApi.GetDeviceList);
	}
	
	public static void updateDeviceInfo(String updateDevUid, String updateDevName){
		AncConfigManager manager = AncConfigManager.getInstance();
		
		manager.setUpdateDevUid(updateDevUid)
				.setUpdateDevName(updateDevName);
		
		getInstance().submit(EAncApi.UpdateDevice);
	}
}
