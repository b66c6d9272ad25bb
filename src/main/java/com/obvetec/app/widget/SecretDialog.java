/*
 * Builds a full-screen, non-cancelable privacy consent dialog. Agreeing stores true under a
 * per-account preference key and closes it. The two link views open WebViewActivity with the
 * privacy policy or the user agreement URL. The first refusal stores false and swaps the title and
 * body for a follow-up message. A second refusal dismisses the dialog and asks the application to
 * exit.
 */
package com.obvetec.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.ui.WebViewActivity;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.SmartCareApplication;
import com.obvetec.app.util.UrlConfig;
import com.obvetec.app.util.Utils;

public class SecretDialog {
    /**
     * create overwrites this with each new dialog. It holds only the most recently created
     * instance.
     */
    static SecretDialog instance = null;
    private Dialog dialog;
    private TextView titleView;
    private TextView noTitleView;
    private TextView bodyView;
    private Button agreeNoButton;
    private Context context;
    /**
     * Starts false and becomes true after the first refusal. The second tap on the refuse button
     * checks it to choose the exit path.
     */
    private Boolean agreed = false;

    public SecretDialog(final Context context) {
        this.context = context;
        if (dialog == null) {
            dialog = new Dialog(context, R.style.CommonDialog);
            View promptView = LayoutInflater.from(context).inflate(R.layout.dialog_secret, null);
            dialog.setContentView(promptView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            titleView   = (TextView) promptView.findViewById(R.id.secret_title);
            noTitleView = (TextView) promptView.findViewById(R.id.secret_no_title);
            bodyView = (TextView) promptView.findViewById(R.id.secret_body);
            agreeNoButton = (Button) promptView.findViewById(R.id.dialog_agree_no);


            promptView.findViewById(R.id.dialog_agree).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key combines "secret_" with the current account, so each account
                            // keeps its own consent flag. Setting dialog to null releases the
                            // dialog after it closes.
                            PreferencesHelper.putBooleanPref(context, "secret_" + Utils.getAccount(context), true);
                            dialog.dismiss();
                            dialog = null;
                        }
                    });

            promptView.findViewById(R.id.secret_protocol).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_url", UrlConfig.PRIVACY_POLICY_URL));
                        }
                    });
            promptView.findViewById(R.id.secret_user_protocol).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("key_url", UrlConfig.USER_AGREEMENT_URL));
                        }
                    });

            agreeNoButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the refusal on every tap of this button, the first as well as
                            // the second.
                            PreferencesHelper.putBooleanPref(context, "secret_" + Utils.getAccount(context), false);
                            if (agreed) {
                                dialog.dismiss();
                                dialog = null;

                                applyAgreement();
                            }
                            // The first refusal reaches this point with agreed still false. It
                            // swaps the title, replaces the body text and relabels the button,
                            // then sets agreed so the next tap takes the exit branch.
                            titleView.setVisibility(View.GONE);
                            noTitleView.setVisibility(View.VISIBLE);
                            bodyView.setText(R.string.secret_not_aggree);
                            agreeNoButton.setText("不同意并退出");
                            agreed = true;
                        }
                    });

        }

    }

    /**
     * Builds a new dialog on every call and stores it in instance. A previously created dialog is
     * neither reused nor dismissed.
     */
    public static SecretDialog create(Context context) {
        instance = new SecretDialog(context);

        return instance;

    }

    /**
     * Casts the application context to SmartCareApplication to call exitApp. Any exception,
     * including a failed cast, is printed and swallowed, and the app keeps running.
     */
    private void applyAgreement() {
        try {
            ((SmartCareApplication)context.getApplicationContext()).exitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The window is sized only after show, and MATCH_PARENT in both directions makes the dialog
     * fill the screen.
     */
    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
