/*
 * Runs the sign-in screen in one of two ways: a manual login through UserManager that can require
 * a captcha, or an automatic login with the account and encrypted token saved from an earlier
 * session. Both ways start and bind SmartCareService and then call startSdk with
 * familyNumberCallback. That callback stores the family count and account type. With no family it
 * opens the gateway pre-setup screen; otherwise it loads the families through DeviceManager and
 * opens MainActivity. The loggingIn flag blocks a second manual login while one is pending, and
 * serviceBound and reLoginBound record which service connection onStop must unbind.
 */
package com.obvetec.app.loginphase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.captcha.CaptchaResult;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.util.CaptchaBitmapDecoder;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;
import app.manager.DeviceManager;
import app.manager.ResultCallback;
import app.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the login, register, forgot-password and captcha-image views,
 * and onClick tells them apart by view id.
 */
public class LoginActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private Button loginButton;
    private Button registerButton;
    private TextView forgetPasswordView;

    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText nullEditText;

    private RelativeLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImageView;

    /**
     * Stays null until a code-27 failure or a captcha refresh supplies a token, and from then on
     * it is passed to every login call.
     */
    private String captchaToken = null;

    /**
     * Set by whichever of the two connections connects first. familyNumberCallback.onError uses it
     * to exit the service.
     */
    SmartCareService smartCareService;

    // login related
    int loginType;
    /**
     * Copied from the second element of the family-number result, and only when at least one
     * family exists.
     */
    int accountType;
    /**
     * Filled from the last saved account in tryAutoLogin; the token comes from that account's
     * local user record.
     */
    String autoLoginAccount;
    String autoLoginToken;

    /**
     * True only while loginConnection is bound; checked before unbinding so the same connection is
     * never unbound twice.
     */
    boolean serviceBound = false;
    boolean reLoginBound = false;
    /**
     * Set just before UserManager.login is called and cleared on every error path and at each end
     * of the flow, so the login button is refused while a request is pending.
     */
    boolean loggingIn = false;
    /**
     * Must be non-null before familyNumberCallback runs, because that callback writes into it. The
     * manual path sets it in loginCallback, and the automatic path binds only after finding a
     * record.
     */
    ScUserInfo userInfo;
    UserManager userManager;
    DeviceManager deviceManager;

    // callbacks
    ResultCallback loginCallback = new ResultCallback<String>() {

        // Loads the local record for the typed account, or creates one, and stores the login type
        // and the new token in it. The record is saved later by familyNumberCallback, once the
        // family count arrives.
        @Override
        public void onSuccess(String encryptToken) {
                String account = userNameEdit.getText().toString();
                userInfo = DbHelper.getUserByAccount(account);
                if(userInfo == null) {
                    userInfo = new ScUserInfo();
                }
                // Example: login returned 2, so the typed account is stored as the mobile number.
                // Any value other than 1 or 2 sets neither field.
                userInfo.setLoginType(loginType);
                userInfo.setEncryptToken(encryptToken);
                // 1: email login, 2: mobile login
                if(loginType == 1) {
                    userInfo.setEmail(account);
                } else if(loginType == 2) {
                    userInfo.setMobile(account);
                }
                // Saving the account here means tryAutoLogin finds it, and the token in its
                // record, on the next launch.
                Utils.saveLastAccount(LoginActivity.this, account);

                Intent intent = new Intent(LoginActivity.this, SmartCareService.class);
                // The service is started before it is bound, so it keeps running after onStop
                // unbinds it; loginConnection then calls startSdk.
                startService(intent);
                bindService(intent, loginConnection, Context.BIND_AUTO_CREATE);

                // Hides the captcha row and clears its input once a login succeeds.
                showCaptcha(false);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
                showErrorByCode(errorCode);
                dismissCurrentPopup();
                // Clearing the flag lets the user press the login button again.
                loggingIn = false;
        }

        @Override
        public void onErrorDetail(int errorCode, String errorMsg, Object failureObject) {
            super.onErrorDetail(errorCode, errorMsg, failureObject);
            AppLog.logDebug(TAG, "Login onFailure errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", failureObject=" + failureObject);
            loggingIn = false;
            dismissCurrentPopup();
            showErrorByCode(errorCode);

            // For code 27, failureObject is read as a map that holds captchaToken and
            // captchaImage.
            showCaptchaIfNeeded(errorCode, failureObject);
        }
    };

    /**
     * Expects resultArray[0] to be the family count and resultArray[1] the account type. Example:
     * {0, t} leads to pre-setup, while {2, t} stores t and loads the families.
     */
    ResultCallback familyNumberCallback = new ResultCallback<int[]>() {
        @Override
        public void onSuccess(int[] resultArray) {
            int familyNumber= resultArray[0];
            userInfo.setFamilyNumber(familyNumber);
            userInfo.setAccountType(resultArray[1]);
            userInfo.save();
            // The check is below 1, so a count of zero or a negative count both go to gateway
            // pre-setup.
            if(familyNumber < 1) {
                Intent intent = new Intent(LoginActivity.this, GatewayPreSetupActivity.class);
                startActivity(intent);
                dismissCurrentPopup();
                loggingIn = false;
                finish();
            } else {
                accountType = resultArray[1];
                getLastFamilyInfo();
            }
        }

        // Code 80 opens the install page in a browser through ACTION_VIEW. Other codes clear the
        // saved token, so the next launch does not retry automatic login with it.
        @Override
        public void onError(int errorCode, String errorMsg) {
            // protocol check failed: send the user to the install page
            if(errorCode == 80) {
                Toast.makeText(LoginActivity.this, R.string.protocol_check_error, Toast.LENGTH_LONG).show();
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse("http://www.vendor.example/app/install");
                intent.setData(uri);
                startActivity(intent);
            } else {
                if(!autoLoginAccount.isEmpty()) {
                    // This local record is separate from the userInfo field. An empty token makes
                    // tryAutoLogin skip the automatic login.
                    ScUserInfo userInfo = DbHelper.getUserByAccount((autoLoginAccount));
                    if(userInfo != null) {
                        userInfo.setEncryptToken("");
                        userInfo.save();
                    }
                }
                showErrorByCode(errorCode);
            }
            // Only the manual-login connection is unbound here. A reLoginConnection binding is
            // released in onStop.
            if (serviceBound) {
                smartCareService.exit();
                unbindService(loginConnection);
                serviceBound = false;
            }

            dismissCurrentPopup();
            loggingIn = false;
        }
    };

    /**
     * onNext2 has to run after setContentView, because it looks up the views, and before
     * tryAutoLogin, which writes into userNameEdit. The popup is created first so that
     * tryAutoLogin's showPopup has a message to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug(TAG, "onCreate");

        //隐藏标题栏
        getActionBar().hide();

        setContentView(R.layout.activity_login);
        initWarningBar();
        this.userManager = UserManager.getInstance(this);
        this.deviceManager = DeviceManager.getInstance(this);
        createPopup(R.string.login_please_wait);

        onNext2();
        tryAutoLogin();
    }

    /**
     * Finds the form views and wires up their listeners. The login button later moves focus to
     * nullEditText.
     */
    private void onNext2() {
        loginButton = findViewById(R.id.btLogin);
        loginButton.setOnClickListener(this);
        registerButton = findViewById(R.id.btRegister);
        registerButton.setOnClickListener(this);
        forgetPasswordView = findViewById(R.id.tvForgetPassword);
        forgetPasswordView.setOnClickListener(this);

        userNameEdit = findViewById(R.id.etUserName);
        userNameEdit.setOnFocusChangeListener(focusChangeListener);
        passwordEdit = findViewById(R.id.etPassword);
        passwordEdit.setOnFocusChangeListener(focusChangeListener);
        userNameEdit.requestFocus();
        nullEditText = findViewById(R.id.etNullEdit);

        captchaLayout = findViewById(R.id.captcha_required);
        captchaEdit = findViewById(R.id.login_captcha);
        captchaImageView = findViewById(R.id.login_captcha_image);
        captchaImageView.setOnClickListener(this);
    }

    /**
     * Example: a saved account whose record has a non-empty token shows the popup and binds
     * reLoginConnection. With no saved account, no record or an empty token, the form just stays
     * open, with the account filled in when one is saved.
     */
    private void tryAutoLogin() {
        autoLoginAccount = Utils.getLastAccount(this);
        if(!autoLoginAccount.isEmpty()) {
            userNameEdit.setText(autoLoginAccount);
            userInfo = DbHelper.getUserByAccount(autoLoginAccount);
            if(userInfo != null) {
                autoLoginToken = userInfo.getEncryptToken();
                if(!autoLoginToken.isEmpty()){
                    showPopup();
                    // bind the service to log in with the saved token
                    Intent intent = new Intent(LoginActivity.this, SmartCareService.class);
                    startService(intent);
                    bindService(intent, reLoginConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * The login branch checks in this order: account format (code 1), then an empty input while
     * the captcha row is visible (code 25), then no network or a login already running (code 20).
     * Only after all three pass does it mark the login as running and call UserManager.login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                /* Login phase now start */
                createPopup(R.string.login_please_wait);
                /*
                 * Set focus to a null edit text, then all other edit text can
                 * catch their focus change event
                 */
                nullEditText.requestFocus();
                if( false == com.obvetec.scsdk.util.Utils.isMobileNumber(userNameEdit.getText().toString()) ){
                    showErrorByCode(1);
                    return;
                }

                if (captchaLayout != null && captchaLayout.getVisibility() == View.VISIBLE &&
                        captchaEdit != null && TextUtils.isEmpty(captchaEdit.getText().toString())) {
                    showErrorByCode(25);
                    return;
                }

                if (!Utils.isNetworkAvailable(LoginActivity.this) || loggingIn) {
                    showErrorByCode(20);
                } else {
                    loggingIn = true;
                    showPopup();
                    // login returns the login type right away, and loginCallback.onSuccess reads
                    // it later.
                    loginType = userManager.login(userNameEdit.getText().toString(), passwordEdit.getText().toString(), captchaToken, captchaEdit.getText().toString(), loginCallback);
                }
                break;
            case R.id.btRegister:
                if (!Utils.isNetworkAvailable(LoginActivity.this)) {
                    showErrorByCode(20);
                } else {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    // Request code 1 must match the check in onActivityResult, which fills in the
                    // form from the registration result.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.tvForgetPassword:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.login_captcha_image:
                refreshCaptcha();
                break;
        }
    }

    /**
     * Replaces the popup message, then asks for a new captcha. On success it wraps the token and
     * image in a map and passes code 27, so showCaptchaIfNeeded stores the token and draws the
     * image just as it does after a failed login. A null result shows code 99.
     */
    private void refreshCaptcha() {
        createPopup(R.string.waiting_get_captcha);
        showPopup();
        userManager.getCaptcha(new ResultCallback<CaptchaResult>() {
            @Override
            public void onSuccess(CaptchaResult captchaResult) {
                dismissCurrentPopup();
                if(captchaResult == null) {
                    showErrorByCode(99);
                } else {
                    // reuse showCaptchaIfNeeded to show the new captcha
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("captchaToken", captchaResult.getCaptchaToken());
                    hashMap.put("captchaImage", captchaResult.getCaptchaImage());
                    showCaptchaIfNeeded(27, hashMap);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "refreshCaptcha onFailure errorCode="+ errorCode+",errorMsg="+errorMsg);
                dismissCurrentPopup();
                showErrorByCode(errorCode);
            }
        });
    }

    /**
     * Casts the binder to SmartCareService.LocalBinder and starts the SDK with the typed account
     * and the token that loginCallback stored.
     */
    public ServiceConnection loginConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SmartCareService.LocalBinder binder = (SmartCareService.LocalBinder) service;
            smartCareService = binder.getService();
            smartCareService.startSdk(userNameEdit.getText().toString(), userInfo.getEncryptToken(), familyNumberCallback);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Same steps as loginConnection, but it uses the saved account and token from tryAutoLogin, so
     * nothing typed is needed.
     */
    public ServiceConnection reLoginConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.logDebug(TAG, "mReLoginConnection onServiceConnected mAutoLoginAccount"+autoLoginAccount);
            SmartCareService.LocalBinder binder = (SmartCareService.LocalBinder) service;
            smartCareService = binder.getService();
            reLoginBound = true;
            smartCareService.startSdk(autoLoginAccount, autoLoginToken, familyNumberCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.logDebug(TAG, "mReLoginConnection onServiceDisconnected");
            reLoginBound = false;
        }
    };

    /**
     * Acts only on code 27. If failureObject is not a HashMap, captchaToken keeps its old value
     * and a null image string is passed to the decoder.
     */
    private void showCaptchaIfNeeded(int errorCode, Object failureObject) {
        AppLog.logDebug(TAG, "showCaptchaIfNeeded errorCode=" + errorCode + ", failureObject=" + failureObject);
        // 27: a captcha is required
        if (errorCode == 27) {
            String captchaImage = null;
            if (failureObject != null && failureObject instanceof HashMap) {
                HashMap<String, String> map = (HashMap<String, String>) failureObject;
                captchaToken = map.get("captchaToken");
                captchaImage = map.get("captchaImage");
            }

            Bitmap bitmap = CaptchaBitmapDecoder.decodeBase64Bitmap(captchaImage);
            AppLog.logDebug(TAG, "showCaptchaIfNeeded bitmap=" + bitmap);
            if (captchaImageView != null) {
                captchaImageView.setImageBitmap(bitmap);
            }
            // Showing the captcha row also clears any earlier captcha input.
            showCaptcha(true);
        } else {
            AppLog.logDebug(TAG, "showCaptchaIfNeeded not needed");
        }
    }

    /**
     * Every call clears the captcha input, whether the row is being shown or hidden.
     */
    private void showCaptcha(boolean show) {
        AppLog.logDebug(TAG, "showCaptcha mCaptchaLayout="+captchaLayout + ", show=" + show);
        if (captchaLayout != null) {
            captchaLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (captchaEdit != null) {
                captchaEdit.setText("");
            }
        }
    }

    /**
     * Runs only when the family count is at least 1, and the rest of the flow continues in
     * familiesCallback.
     */
    private void getLastFamilyInfo() {
        AppLog.logDebug(TAG, "getLastFamilyInfoFromServer");
        deviceManager.getAllFamilies(familiesCallback);
    }

    // get all Families
    ResultCallback familiesCallback = new ResultCallback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> result) {
            AppLog.logDebug(TAG, "getAllFamiliesCallBack onSuccess myFamily.size()=" + result.size());

            String familyUuid = null;
            String familyName = null;
            for (Map.Entry<String, String> entry : result.entrySet()) {
                AppLog.logDebug(TAG, ">> family uuid=" + entry.getKey());
                AppLog.logDebug(TAG, ">> family name=" + entry.getValue());
                familyUuid = entry.getKey();
                familyName = entry.getValue();
            }
            if (result.size() > 1) {
                Toast.makeText(LoginActivity.this, "More than one family", Toast.LENGTH_LONG).show();
            }

            Utils.saveFamilyUuid(LoginActivity.this, familyUuid);

            // Updates the gateway record stored under that uuid, or creates it, and links it to
            // the user of the last saved account.
            ScGateway gateway = DbHelper.getGatewayFromUuid(familyUuid);
            ScUserInfo user = DbHelper.getUserByAccount(Utils.getLastAccount(LoginActivity.this));
            if (gateway == null) {
                gateway = new ScGateway();
                gateway.setUser(user);
                gateway.setFamilyName(familyName);
                gateway.setGatewayUuid(familyUuid);
                gateway.save();
            } else {
                gateway.setUser(user);
                gateway.setFamilyName(familyName);
                gateway.save();
            }

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);

            // Closes the login screen after MainActivity starts, so going back does not return
            // here.
            finish();
            dismissCurrentPopup();
            loggingIn = false;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            AppLog.logDebug(TAG, "getAllFamiliesCallBack errorCode="+errorCode+",errorMsg="+errorMsg);
            dismissCurrentPopup();
            loggingIn = false;
        }
    };

    /**
     * Fills in the form with the email and password returned by the registration screen, and skips
     * any value that is null or empty.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result come from register.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String userName = data.getStringExtra("email");
            String password = data.getStringExtra("password");
            if (userName != null && !userName.isEmpty()) {
                userNameEdit.setText(userName);
            }
            if (password != null && !password.isEmpty()) {
                passwordEdit.setText(password);
            }
        }
    }

    /**
     * Unbinds whichever connections are still held. The service was also started with
     * startService, so it keeps running after the unbind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(serviceBound) {
            unbindService(loginConnection);
            serviceBound = false;
        }
        if(reLoginBound) {
            unbindService(reLoginConnection);
            reLoginBound = false;
        }

    }
}
