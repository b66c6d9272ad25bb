/*
 * Shows a non-cancelable dialog with upgrading, upgraded and timeout panels. onCreateView hides
 * the timeout panel, and showUpgraded and showTimeout switch panels by visibility alone. Both
 * buttons report back to the target fragment through UpgradeActionListener.
 */
package com.obvetec.app.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvetec.app.R;

public class GatewayUpgradeDialog extends DialogFragment implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View rootView = inflater.inflate(R.layout.dialog_gateway_upgrade, container);

        upgradingLayout = (LinearLayout) rootView.findViewById(R.id.llUpgrading);
        upgradedLayout = (LinearLayout) rootView.findViewById(R.id.llUpgraded);
        timeoutLayout = (LinearLayout) rootView.findViewById(R.id.ll_upgrade_timeout);
        // Only the timeout panel is hidden here. The starting visibility of the upgrading and
        // upgraded panels comes from the layout XML.
        timeoutLayout.setVisibility(View.GONE);
        backButton = (Button) rootView.findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        returnButton = (Button) rootView.findViewById(R.id.btReturn);
        returnButton.setOnClickListener(this);

        return rootView;
    }


    /**
     * Uses the view fields without null checks, so it may only be called after onCreateView has
     * run.
     */
    public void showUpgraded() {
        upgradingLayout.setVisibility(View.GONE);
        upgradedLayout.setVisibility(View.VISIBLE);
        timeoutLayout.setVisibility(View.GONE);
    }

    public void showTimeout() {
        upgradingLayout.setVisibility(View.GONE);
        upgradedLayout.setVisibility(View.GONE);
        timeoutLayout.setVisibility(View.VISIBLE);
    }

    private LinearLayout upgradingLayout;
    private LinearLayout upgradedLayout;
    private LinearLayout timeoutLayout;
    private Button backButton;
    private Button returnButton;

    /**
     * The target fragment must implement this interface, because onClick casts getTargetFragment()
     * to it.
     */
    public interface UpgradeActionListener {
        void onReturn();
    }

    @Override
    public void onClick(View v) {
        // Both buttons end in the same onReturn call. The dialog does not dismiss itself, so the
        // target fragment decides whether it closes.
        switch (v.getId()) {
            case R.id.btReturn:
                ((UpgradeActionListener)getTargetFragment()).onReturn();
                break;
            case R.id.bt_back:
                UpgradeActionListener listener = (UpgradeActionListener) getTargetFragment();
                if (listener != null) {
                    listener.onReturn();
                }
                break;
        }
    }
}
