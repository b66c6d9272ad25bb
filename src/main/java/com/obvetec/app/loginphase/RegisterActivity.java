/*
 * Drives sign-up by mobile number. Typing a number that passes the mobile check enables the SMS
 * code button. Tapping it requests a code through UserManager and starts a 60-second countdown
 * that keeps the button disabled until it ends or resetUvcButton runs. The register button checks
 * the number, password and code in that order, shows the wait popup and calls register. On success
 * the number and password go back to the caller with RESULT_OK. Separately, when the SDK service
 * connects, startSdk reports the family count, which leads to gateway setup or, through the family
 * list, to the main screen.
 */
package com.obvetec.app.loginphase;

import static com.obvetec.scsdk.util.Utils.isMobileNumber;
import static com.obvetec.scsdk.util.Utils.isValidPassword;
import static com.obvetec.scsdk.util.Utils.isVerificationCode;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.DeviceManager;
import app.manager.ResultCallback;
import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.ui.WebViewActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.UrlConfig;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";

	/**
	 * SENDING is set when a code is requested; the countdown's onFinish and resetUvcButton return
	 * it to IDLE, and the text watcher enables the send button only in IDLE.
	 */
	enum UvcState {
		//监听验证码按钮状态
		IDLE,        //初始状态
		SENDING,     //正在发送
	}
	 //获取验证码倒计时
	UvcCountDownTimer uvcTimer;

	//注册按钮
	private Button registerButton;
	//注册账号
	private EditText etUserName;
	//注册密码
	private EditText etPassword;
	//接收短信验证码
	private EditText uvcEdit;
	//获取验证码按钮
	private Button btnUvcSend;
	//隐私协议复选框
	private CheckBox privacyAgree;

	//隐私协议
	private TextView privacy;
	//用户协议
	private TextView user_privacy;
	/**
	 * Set when smartCareConnection connects and cleared on disconnect, in onStop and on the family
	 * count error path, so unbindService only runs while a binding exists.
	 */
	boolean serviceBound = false;
    //获取验证码状态
	boolean isSendUvc = false;
    UvcState uvcState = UvcState.IDLE;

	/**
	 * Read from etUserName on each register or code click; later passed to startSdk and returned
	 * to the caller.
	 */
	String mobile;
	String password;
    String uvcCode;		//NOSONAR
	UserManager registerApi;
	DeviceManager familyApi;
    int accountType;
    ScUserInfo userInfo;
    SmartCareService smartCareService;

	// 注册失败、错误回调
	ResultCallback registerCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess(final String t) {
			// Cancels the countdown and returns the code button to IDLE before the activity
			// closes.
			resetUvcButton();
			Toast.makeText(RegisterActivity.this, R.string.registered_successful, Toast.LENGTH_SHORT).show();
			AppLog.logDebug(TAG, "register onSuccess t=" + t);
			dismissCurrentPopup();
			// The number travels under the "email" extra together with the password to whichever
			// activity started this one for a result.
			Intent data = new Intent();
			data.putExtra("email", mobile);
			data.putExtra("password", password);
			setResult(RESULT_OK, data);
			finish();
		}

		@Override
		public void onError(int status, String msg) {
			resetUvcButton();
			AppLog.logDebug(TAG, "Register onFailure errorCode="
					+ status + ",errorMsg=" + msg);
            dismissCurrentPopup();
			showErrorByCode(status);
		}

		@Override
		public void onErrorDetail(int status, String msg, Object failureObject) {
			// Unlike onError, this path leaves the code button alone and also passes the failure
			// object to handleFailure tagged REGISTER.
			AppLog.logDebug(TAG, "Register onFailure errorCode="+status+", errorMsg="+msg+", failureObject="+failureObject);
            dismissCurrentPopup();
			showErrorByCode(status);
			handleFailure(RegisterAction.REGISTER, status, failureObject);
		}
	};//NOSONAR


	// 申请UVC失败、错误回调
	ResultCallback<String> uvcCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess(String t) {
			AppLog.logDebug(TAG, "applyRegisterCodeCallback onSuccess s=" + t);
			Toast.makeText(RegisterActivity.this, R.string.apply_register_code_ok, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(int status, String msg) {
			AppLog.logDebug(TAG, "applyRegisterCodeCallback onFailure errorCode="
					+ status + ", errorMsg=" + msg);
			// Status 99 or 30 is shown as code 23 and unlocks the send button at once; other
			// failures leave the countdown running, so the button stays disabled until onFinish.
			if (status == 99 || status == 30) {
				status = 23;
				resetUvcButton();
			}
			showErrorByCode(status);
		}
		
		@Override
		public void onErrorDetail(int status, String msg, Object failureObject) {
			// The base handler runs first; then the popup is closed, the code is shown and the
			// failure is handed on tagged UVC.
			super.onErrorDetail(status, msg, failureObject);
			AppLog.logDebug(TAG, "Register onFailure errorCode="+status+", errorMsg="+msg+", failureObject="+failureObject);
            dismissCurrentPopup();
			showErrorByCode(status);
			handleFailure(RegisterAction.UVC, status, failureObject);
		}
	};//NOSONAR


    private void handleFailure(RegisterAction action, int status, Object failureObject) {

    }

    enum RegisterAction{
        REGISTER,
        UVC,
    }


	// 获得用户家庭数量成功、错误回调
	ResultCallback familyCountCallback = new ResultCallback<int[]>() {

		@Override
		public void onSuccess(int[] result) {

			// result[0] is the family count and result[1] the account type; both are saved on
			// userInfo before choosing the next screen.
			int familyCount = result[0];
            userInfo.setFamilyNumber(familyCount);
            userInfo.setAccountType(result[1]);
            userInfo.save();
			
			// A count of zero or less leads to gateway pre-setup and closes this screen; one or
			// more fetches the family list, whose callback opens the main screen.
			if (familyCount < 1) {
				// 跳转到网关配置

                Intent intent = new Intent(RegisterActivity.this, GatewayPreSetupActivity.class);
				startActivity(intent);
                dismissCurrentPopup();
				finish();

			} else {
				// 存在家庭
                accountType = result[1];
				fetchLastFamilyInfo();
			}
		}

		@Override
		public void onError(int status, String msg) {

			// Status 80 shows the protocol mismatch toast and opens the install page in a browser;
			// every other status goes to showErrorByCode.
			if (status == 80) {
				// 协议版本不一致，提示用户升级到最新版本
				Toast.makeText(RegisterActivity.this, R.string.protocol_check_error, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.vendor.example/app/install"));
				startActivity(intent);
			} else {
				showErrorByCode(status);
			}
            
            // 停止服务并解绑
            if (serviceBound) {
            	smartCareService.exit();
                unbindService(smartCareConnection);
                serviceBound = false;
            }
            dismissCurrentPopup();
		}
	};//NOSONAR

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setHomeUpEnabled(true);
		setTitleResource(R.string.register);
        initWarningBar();
		// The popup is created once here; showPopup displays it before register, and the callbacks
		// close it with dismissCurrentPopup.
		createPopup(R.string.registing_please_wait);
		// Views are found and their listeners attached before the managers and timer exist; the
		// text watcher only reads uvcState and the button.
		onNext2();
		registerApi = UserManager.getInstance(this);
        familyApi = DeviceManager.getInstance(this);
        // For example, a tick with 42500 ms left shows 42 on the button, since onTick divides by
        // 1000 with integer division.
        uvcTimer = new UvcCountDownTimer(60000, 1000);

	}

	// 初始化控件
	private void onNext2() {
		registerButton = (Button) findViewById(R.id.btRegister);
		registerButton.setOnClickListener(this);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.setOnFocusChangeListener(focusChangeListener);
		etUserName.requestFocus();		
		etUserName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Runs after every edit, so the send button follows the current contents of the number
			// field.
			public void afterTextChanged(Editable s) {
				updateUvcButtonState(s);
			}
		});

		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setOnFocusChangeListener(focusChangeListener);
		uvcEdit = (EditText) findViewById(R.id.register_uvc);
		uvcEdit.setOnFocusChangeListener(focusChangeListener);
		btnUvcSend = (Button) findViewById(R.id.btn_uvc_send);
		btnUvcSend.setOnClickListener(this);
		// Starts disabled; updateUvcButtonState enables it once the field holds a valid mobile
		// number.
		btnUvcSend.setEnabled(false);
		
		privacyAgree = (CheckBox) findViewById(R.id.register_check);
		privacyAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The register button is enabled only while the agreement box is checked.
				registerButton.setEnabled(isChecked);
			}
		});

		privacy = (TextView) findViewById(R.id.secret_protocol_tv);
		privacy.setOnClickListener(this);

		user_privacy = (TextView) findViewById(R.id.user_protocol_tv);
		user_privacy.setOnClickListener(this);
	}

	private void updateUvcButtonState(Editable s) {
		// 根据用户名对取验证码按钮进行更新
		AppLog.logInfo(TAG, "updateUvcButtonStateAccordingToUsername editable=" + s.toString());
		// A valid number enables the button only in IDLE, so retyping during a countdown changes
		// nothing; an invalid number disables it in any state.
		if (s != null && isMobileNumber(s.toString())) {
			if (btnUvcSend != null && uvcState==UvcState.IDLE){
				btnUvcSend.setEnabled(true);	
			}
		} else {
			btnUvcSend.setEnabled(false);
		}
	}

    // 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击注册
		case R.id.btRegister:
            // Without a network, code 20 is shown and nothing is read or sent.
            if (!Utils.isNetworkAvailable(this)) {
                showErrorByCode(20);
                return;
            }
			mobile = etUserName.getText().toString();
			password = etPassword.getText().toString();
            uvcCode = uvcEdit.getText().toString();
			// The first failing check stops the click: empty number gives a warning, a bad number
			// code 1, a bad password code 3, a bad code 17.
			if (TextUtils.isEmpty(mobile)) {
                showWarningText(R.string.warning_mobile_should_not_be_empty);
				return;
			}
            if (!isMobileNumber(mobile)) {
				showErrorByCode(1);
				return;
			}
            
            if (!isValidPassword(password)) {
                showErrorByCode(3);
                return;
            }
            
            if (!isVerificationCode(uvcCode)) {
                showErrorByCode(17);
                return;
            }

            // The popup goes up before the asynchronous call; registerCallback closes it on
            // success or failure.
            showPopup();
            registerApi.register(mobile, password, uvcCode, null, null, registerCallback);
			break;

			// 点击获取UVC
		case R.id.btn_uvc_send:
            if (!Utils.isNetworkAvailable(this)) {
                showErrorByCode(20);
                return;
            }
        	mobile = etUserName.getText().toString();
        	// The button is disabled and the countdown started as soon as the request is issued,
        	// without waiting for uvcCallback.
        	registerApi.getSmsVerifyCode(mobile, "registration", null, null, uvcCallback);
        	btnUvcSend.setEnabled(false);		
        	uvcState = UvcState.SENDING;
        	uvcTimer.start();
			break;

		case R.id.secret_protocol_tv:
			// 点击隐私协议跳转页面
			Intent intentSecret = new Intent(this, WebViewActivity.class);
			intentSecret.putExtra("key_url", UrlConfig.secretProtocolUrl);
			startActivity(intentSecret);
			break;

		case R.id.user_protocol_tv:
			// 点击用户协议跳转页面
			Intent intentUser = new Intent(this, WebViewActivity.class);
			intentUser.putExtra("key_url", UrlConfig.userProtocolUrl);
			startActivity(intentUser);
			break;

		default:
			break;
		}
	}

    /**
     * 获取用户所拥有的家庭的列表，取最后一个并进入主界面
     */
    private void fetchLastFamilyInfo() {
        AppLog.logDebug(TAG, "getLastFamilyInfoFromServer");
        familyApi.getAllFamilies(familiesCallback);
    }

    ResultCallback familiesCallback = new ResultCallback<Map<String, String>>() {

        @Override
        public void onSuccess(Map<String, String> t) {
            AppLog.logDebug(TAG, "getAllFamiliesCallBack onSuccess myFamily.size()="+t.size());
            String key = null;
            String value = null;
            // After the loop, key and value hold the last entry iterated; with several families a
            // toast notes it and that last one is used.
            for (Map.Entry<String, String> entry : t.entrySet()) {
                AppLog.logDebug(TAG, ">> family uuid="+entry.getKey());
                AppLog.logDebug(TAG, ">> family name="+entry.getValue());
                key = entry.getKey();
                value = entry.getValue();
            }
            
            if (t.size() > 1) {
                Toast.makeText(RegisterActivity.this, "More than one family", Toast.LENGTH_LONG).show();
            }
            
            // Stores the chosen uuid, then updates the matching gateway row or creates one,
            // linking it to the user of the stored account.
            Utils.setGatewayUuid(RegisterActivity.this, key);
            ScGateway gateway = DbHelper.getGatewayFromUuid(key);
            ScUserInfo user = DbHelper.getUserByAccount(Utils.getAccount(RegisterActivity.this));
            if (gateway == null) {
                ScGateway newOne = new ScGateway();
                newOne.setUser(user);
                newOne.setFamilyName(value);
                newOne.setGatewayUuid(key);
                newOne.save();
            } else {
                gateway.setUser(user);
                gateway.setFamilyName(value);
                gateway.save();
            }
            
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            dismissCurrentPopup();
        }

        @Override
        public void onError(int status, String msg) {
            // On failure the popup is closed and the screen stays where it is.
            AppLog.logDebug(TAG, "getAllFamiliesCallBack errorCode="+status+",errorMsg="+msg);
            dismissCurrentPopup();
        }
    };
    
    /**
     * 重置短信验证码按钮
     */
    private void resetUvcButton() {
        // Also enables the button whatever the number field holds, and sets IDLE so the text
        // watcher can manage it again.
        if (uvcTimer != null) uvcTimer.cancel();
        btnUvcSend.setEnabled(true);
        btnUvcSend.setText(R.string.btn_uvc_send);
        uvcState = UvcState.IDLE;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the timer from touching the button after destroy; the two
		// callbacks are then dropped.
		if (uvcTimer != null) uvcTimer.cancel();
		uvcState = UvcState.IDLE;
		registerCallback = null;
		uvcCallback = null;
	}

	/**
	 * Counts down the resend wait, showing the remaining seconds on the send button and restoring
	 * it when time runs out.
	 */
	private class UvcCountDownTimer extends CountDownTimer {

		public UvcCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btnUvcSend != null) {
				btnUvcSend.setText(getString(R.string.btn_uvc_resend_countdown, millisUntilFinished/1000));
			}
		}

		@Override
		public void onFinish() {
			// Restores the label and enables the button, then sets IDLE so later edits may disable
			// it again.
			if (btnUvcSend != null) {
				btnUvcSend.setText(R.string.btn_uvc_send);
				btnUvcSend.setEnabled(true);
			}
			uvcState = UvcState.IDLE;
		}
	}

	/*
	 * 绑定SDK服务
	 */
	public ServiceConnection smartCareConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is assumed to be a SmartCareService.LocalBinder; the SDK is started with
			// the entered number and the user's token, and the result arrives in
			// familyCountCallback.
			SmartCareService.LocalBinder binder = (SmartCareService.LocalBinder) service;
			smartCareService = binder.getService();
			smartCareService.startSdk(mobile, userInfo.getEncryptToken(), familyCountCallback);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
		};

    
    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds on stop while bound; onServiceDisconnected is not called for this, so the flag
        // is cleared here.
        if (serviceBound) {
            unbindService(smartCareConnection);
            serviceBound = false;
        }
    }
}
