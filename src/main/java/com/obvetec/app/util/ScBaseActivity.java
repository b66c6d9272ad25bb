/*
 * Base activity for the app's screens. It records itself as the application's context activity,
 * forwards lifecycle and touch events to Bugtags, and shows warnings in a bar or as a toast. It
 * also reacts to a sign-in-token-invalid broadcast: the receiver is built in onCreate but
 * registered only between onResume and onPause, so only the foreground activity shows the
 * TokenInvalidPopup, and confirming it clears the task and opens LoginActivity. showErrorByCode
 * maps numeric status codes to warning strings and passes them to showWarningText.
 */
package com.obvetec.app.util;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.obvetec.app.R;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.widget.TokenInvalidPopup;
import com.obvetec.scsdk.util.AppLog;

public class ScBaseActivity extends FragmentActivity implements TokenInvalidPopup.TokenInvalidListener {
    /**
     * Null until initWarningBar or showTopWarningBar finds a bar; while null, warnings fall back
     * to a toast.
     */
    private View warningBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every created activity overwrites this static, so the most recently created one is what
        // getSignature uses.
        SmartCareApplication.setContextActivity(this);
        initTokenReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.verify();

        // Paired with unregisterReceiver in onPause, so a paused activity never reacts to the
        // token broadcast.
        registerReceiver(tokenReceiver, tokenFilter);

        Bugtags.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(tokenReceiver);
        Bugtags.onPause(this);
    }

    public void initWarningBar() {
        // Needs the content view set first; if the layout has no such view, the field stays null
        // and warnings become toasts.
        warningBar = findViewById(R.id.iv_warning_msg);
    }

    /**
     * Only stores the bar found inside w; nothing becomes visible until showWarningText.
     */
    public void showTopWarningBar(View w) {
        warningBar = w.findViewById(R.id.iv_warning_msg);
    }

    /**
     * Example: with no bar found, showWarningText(R.string.warning_network_error) shows a long
     * toast instead of the bar.
     */
    public void showWarningText(int stringId) {
        if (warningBar != null) {
            warningBar.setVisibility(View.VISIBLE);
            TextView tvWarningText = (TextView) warningBar.findViewById(R.id.tv_warning_text);
            tvWarningText.setText(stringId);
        } else {
            Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the stored bar, including one set from another view by showTopWarningBar.
     */
    public void hideWarningBar() {
        if (warningBar != null) {
            warningBar.setVisibility(View.GONE);
        }
    }

    /**
     * Example: status 20 shows warning_network_error. Codes without a case, such as 0, 2, 8, 11
     * and 18, fall to default and show the same unknown-error text as 99.
     */
    public void showErrorByCode(int status) {
        AppLog.logDebug("ScBaseActivity", "showErrorMsgBySDKErrorCode code=" + status);
        int stringId;
        switch(status) {
            case 99:
                stringId = R.string.warning_unknown_error;
                break;
            case 1:
                stringId = R.string.warning_mobile_format_error;
                break;
            case 3:
                stringId = R.string.warning_password_format_error;
                break;
            case 4:
                stringId = R.string.warning_email_format_error;
                break;
            case 5:
                stringId = R.string.warning_mobile_duplication;
                break;
            case 6:
                stringId = R.string.warning_username_already_exist;
                break;
            case 7:
                stringId = R.string.email_already_exist;
                break;
            case 9:
                stringId = R.string.warning_username_password_not_match;
                break;
            case 10:
                stringId = R.string.warning_user_not_activited;
                break;
            case 12:
                stringId = R.string.warning_email_or_mobile_format_error;
                break;
            case 13:
                stringId = R.string.email_not_exist;
                break;
            case 14:
                stringId = R.string.oldPasswordWrong;
                break;
            case 15:
                stringId = R.string.login_fail_please_retry;
                break;
            case 16:
                stringId = R.string.warning_user_cannot_login;
                break;
            case 17:
                stringId = R.string.warning_uvc_format_wrong;
                break;
            case 19:
                stringId = R.string.warning_mobile_or_uvc_wrong;
                break;
            case 20:
                stringId = R.string.warning_network_error;
                break;
            case 21:
                stringId = R.string.warning_uvc_is_wrong;
                break;
            case 22:
                stringId = R.string.warning_family_member_exists;
                break;
            case 23:
                stringId = R.string.warning_apply_register_code_fail;
                break;
            case 24:
                stringId = R.string.warning_family_member_has_gateway;
                break;
            case 25:
                stringId = R.string.warning_captcha_format_wrong;
                break;
            case 26:
                stringId = R.string.warning_captcha_is_wrong;
                break;
            case 27:
                stringId = R.string.warning_captcha_required;
                break;
            case 28:
                stringId = R.string.warning_uvc_expired;
                break;
            case 29:
                stringId = R.string.warning_password_too_weak;
                break;
            case 30:
              stringId = R.string.warning_parse_error;
              break;
            default:
                stringId = R.string.warning_unknown_error;
                break;
        }
        showWarningText(stringId);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Bugtags sees every touch before normal dispatch; the return value is the superclass's.
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }
  //===== 登录token过期处理
    private TokenInvalidReceiver tokenReceiver;
    private IntentFilter tokenFilter;

    /**
     * Only builds the filter and receiver; registration waits for onResume, and both exist before
     * the first register call.
     */
    private void initTokenReceiver() {
        tokenFilter = new IntentFilter();
        tokenFilter.addAction(Utils.ACTION_SIGN_IN_TOKEN_INVALID);
        tokenReceiver = new TokenInvalidReceiver();
    }

    @Override
    public void onTokenInvalid() {
        AppLog.logDebug("ScBaseActivity", "onExit SIGN_IN_TOKEN_INVALID");
        // dismissPopup finds the popup by the tag the receiver showed it with. The new-task and
        // clear-task flags remove every activity in the task, not just this one, before
        // LoginActivity starts.
        dismissPopup("TokenInvalidPopup");
        finish();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Finds a dialog fragment by tag in the framework fragment manager and dismisses it while
     * allowing state loss; an unknown tag does nothing. The cast expects the tagged fragment to be
     * a DialogFragment.
     */
    public void dismissPopup(String popupTag) {
        Fragment prev = getFragmentManager().findFragmentByTag(popupTag);
        if (prev != null) {
            AppLog.logDebug("ScBaseActivity", "dismissDialog prev != null popupFlag=" + popupTag);
            DialogFragment popup = (DialogFragment) prev;
            popup.dismissAllowingStateLoss();
        }
    }


    class TokenInvalidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("ScBaseActivity", "SiginTokenInvalidReceiver onReceive action=" + intent.getAction());

            final FragmentManager fragmentManager = getFragmentManager();
            // Posting delays showing the popup until after onReceive returns. The Handler is
            // created on the main thread, where receivers registered this way run.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new TokenInvalidPopup().show(fragmentManager, "TokenInvalidPopup");
                }
            });

        }
    }

    /**
     * Hides the warning bar on both gaining and losing focus, since hasFocus is ignored, so fields
     * using this listener clear old warnings as the user moves between them.
     */
    public View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            hideWarningBar();
        }
    };
}
