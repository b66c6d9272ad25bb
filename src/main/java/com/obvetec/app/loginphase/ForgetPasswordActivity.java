/*
 * Lets a user request a password reset by email. Next checks the network, shows the progress popup
 * and passes the typed email to UserManager.resetPassword along with resultCallback. On success
 * the input layout is hidden and the "email sent" layout is shown. Both callback paths close the
 * popup. The second Next button just closes the screen, and the website link opens an external
 * browser page before closing.
 */
package com.obvetec.app.loginphase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.ResultCallback;
import app.manager.UserManager;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class ForgetPasswordActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {
    LinearLayout inputAccountLayout;
    LinearLayout emailSentLayout;
    Button nextButton;
    Button sendEmailNextButton;
    TextView websiteLink;
    EditText emailEditText;
    /**
     * Set in onCreate after the views exist, and used only from onClick.
     */
    UserManager passwordResetService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setHomeUpEnabled(true);
        setTitleResource(R.string.forget_password);

        initWarningBar();

        // Prepare UI.
        initViews();
        passwordResetService = UserManager.getInstance(this);

        // Prepare progress popup.
        createPopup(R.string.request_please_wait);
    }

    private void initViews() {
        //UI components
        nextButton = (Button) findViewById(R.id.btForgetPwNext);
        nextButton.setOnClickListener(this);

        inputAccountLayout = (LinearLayout) findViewById(R.id.llInputAccount);
        emailSentLayout = (LinearLayout) findViewById(R.id.llEmailSend);
        websiteLink = (TextView) findViewById(R.id.tvForgetPwUplusWebsit);
        websiteLink.setOnClickListener(this);

        sendEmailNextButton = (Button) findViewById(R.id.btForgetPwSendEmailNext);
        sendEmailNextButton.setOnClickListener(this);

        emailEditText = (EditText) findViewById(R.id.etEmail);
        emailEditText.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btForgetPwNext:
                // Takes focus away from the email field before the request is sent.
                view.requestFocusFromTouch();
                if (Utils.isNetworkConnected(this)) {
                    showPopup();
                    passwordResetService.resetPassword(emailEditText.getText().toString(), resultCallback);
                } else {
                    // When offline, the request is never sent and no popup is shown, so there is
                    // nothing to dismiss.
                    showErrorByCode(20);
                }
                break;

            case R.id.btForgetPwSendEmailNext:
                this.finish();
                break;

            case R.id.tvForgetPwUplusWebsit:
                Uri u = Uri.parse("http://account.example/ids/mobile/login.jsp");
                Intent forgetPasswordIntent = new Intent(Intent.ACTION_VIEW, u);
                startActivity(forgetPasswordIntent);

                // Closes this screen as well, so returning from the browser does not land back
                // here.
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Created as a field initializer, so it already exists before onCreate and any click can pass
     * it to resetPassword.
     */
    ResultCallback resultCallback = new ResultCallback<String>() {

        @Override
        public void onSuccess(String t) {
            // The success string from the reset service is shown to the user as it is.
            Toast.makeText(ForgetPasswordActivity.this, t, Toast.LENGTH_LONG).show();
            AppLog.logDebug("ForgetPasswordActivity", "ForgetPassword onSuccess t=" + t);
            inputAccountLayout.setVisibility(View.GONE);
            emailSentLayout.setVisibility(View.VISIBLE);

            dismissCurrentPopup();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            AppLog.logDebug("ForgetPasswordActivity", "ForgetPassword onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            showErrorByCode(errorCode);

            dismissCurrentPopup();
        }
    };
}
