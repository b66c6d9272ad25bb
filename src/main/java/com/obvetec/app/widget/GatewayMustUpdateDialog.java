/*
 * Runs a non-cancelable dialog that takes the user through a required gateway upgrade in three
 * panels: tips, progress and result. Tapping the update button asks the UpdateListener to start
 * the upgrade. If it accepts, the state moves to PROGRESS and a delayed message arms a timeout
 * that marks FAIL. A receiver registered in onAttach watches device status broadcasts. When the
 * current family's device comes online during an upgrade, it cancels the timeout, sets SUCCESS,
 * shows the result and refreshes the stored gateway record from the server. mStatus and
 * mIsUpgrading are shared by the click handler, the timeout handler and the receiver.
 */
package com.obvetec.app.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gateway.GatewayInfo;
import app.manager.DeviceManager;
import app.manager.ResultCallback;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

/**
 * The dialog never resets itself to IDLE. After FAIL the result button only calls
 * onGatewayUpdateRetry, so the host decides what happens next.
 */
public class GatewayMustUpdateDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "GatewayMustUpdateDialog";

    /**
     * IDLE lasts until the first accepted update. The result texts only tell FAIL apart from every
     * other state.
     */
    public enum UpdateState {IDLE, PROGRESS, SUCCESS, FAIL}
    private UpdateState mStatus = UpdateState.IDLE;
    /**
     * Each show method makes exactly one of these three layouts visible and hides the other two.
     */
    LinearLayout mTipsLayout;
    LinearLayout mProgressLayout;
    LinearLayout mResultLayout;

    Button mUpdateButton;
    Button mResultButton;

    TextView mResultTitle;
    TextView mResultDetail;

    /**
     * May stay null. The update button then only logs a warning, and the result button does
     * nothing on FAIL.
     */
    UpdateListener mDialogListener;
    /**
     * Message 1 is the upgrade timeout posted from onClick. It marks the upgrade failed and
     * switches to the result view. It is removed when the upgrade succeeds, so it cannot
     * overwrite SUCCESS with FAIL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logDebug(TAG, "mHandler msg.what=" + msg.what);
            switch (msg.what) {
                // 超时未成功跳转
                case 1:
                    mStatus = UpdateState.FAIL;
                    mIsUpgrading = false;
                    showResult();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog. Within this class, dismiss is
        // called only by the result button in SUCCESS.
        setCancelable(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which is why this
        // runs before inflating the layout.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(R.layout.dialog_gateway_must_update, container);
        mTipsLayout = (LinearLayout) rootView.findViewById(R.id.gateway_must_update_tips);
        mProgressLayout = (LinearLayout) rootView.findViewById(R.id.gateway_must_update_progress);
        mResultLayout = (LinearLayout) rootView.findViewById(R.id.gateway_must_update_result);

        mUpdateButton = (Button) rootView.findViewById(R.id.bt_gateway_must_update_tips_update);
        mResultButton = (Button) rootView.findViewById(R.id.bt_gateway_must_update_result);
        mResultButton.setOnClickListener(this);
        mUpdateButton.setOnClickListener(this);
        mResultTitle = (TextView) rootView.findViewById(R.id.gateway_must_update_result_title);
        mResultDetail = (TextView) rootView.findViewById(R.id.gateway_must_update_result_detail);
        return rootView;
    }

    /**
     * onGatewayUpdate returns whether the upgrade actually started. False leaves the tips panel
     * showing and arms no timeout. onGatewayUpdateRetry is called from the result button, and only
     * while the state is FAIL.
     */
    public interface UpdateListener {
        // 激活升级
        boolean onGatewayUpdate();
        // 重试激活
        void onGatewayUpdateRetry();
    }

    /**
     * Must be set before the user taps update, otherwise the tap is ignored.
     */
    public void setListener(UpdateListener listener) {
        this.mDialogListener = listener;
    }


    /**
     * Stores the activity, whose fragment manager shows the dialog. The layout reset is skipped
     * once the state has left IDLE, so a repeated call does
     * not hide progress or a result. On the first call the views are still null, since show()
     * creates them asynchronously; the tips layout then comes only from the XML.
     */
    public void showContent(Activity activity) {
        AppLog.logDebug(TAG, "showContent activity=" + activity);
        mActivity = activity;
        if (!isAdded()) {
            show(mActivity.getFragmentManager(), this.getClass().getName());
        }
        if (mStatus != UpdateState.IDLE) {
            // 不是空闲态说明已经在显示其他的了
            return;
        }
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(View.VISIBLE);
        }
        if (mResultLayout != null) {
            mResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only switches visibility and leaves mStatus alone. The null checks let it run before
     * onCreateView has created the views.
     */
    public void showProgress() {
        AppLog.logDebug(TAG, "showProgress");
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(View.GONE);
        }
        if (mResultLayout != null) {
            mResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the texts from mStatus. FAIL gives the failure strings, and SUCCESS, PROGRESS or
     * IDLE all give the success strings. For example, the timeout sets FAIL first, so the fail
     * title and detail appear.
     */
    public void showResult() {
        AppLog.logDebug(TAG, "showResult mStatus=" + mStatus);
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(View.GONE);
        }
        if (mResultLayout != null) {
            mResultLayout.setVisibility(View.VISIBLE);
        }
        UpdateState status = mStatus;
        UpdateState fail = UpdateState.FAIL;
        if ( mResultTitle != null) {
            if (mStatus == UpdateState.FAIL) {
                mResultTitle.setText(R.string.gateway_must_update_title_result_fail);
            } else {
                mResultTitle.setText(R.string.gateway_must_update_title_result_ok);
            }
        }
        if (mResultDetail != null) {
            if (mStatus == UpdateState.FAIL) {
                mResultDetail.setText(R.string.gateway_must_update_result_fail);
            } else {
                mResultDetail.setText(R.string.gateway_must_update_result_ok);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppLog.logInfo(TAG, "onClick view.Id=" + v.getId() + ", view=" + v);
        switch (v.getId()) {
            case R.id.bt_gateway_must_update_tips_update:
                AppLog.logDebug(TAG, "onClick bt_gateway_must_update_tips_update mDialogListener=" + mDialogListener);
                if (mDialogListener == null) {
                    AppLog.logWarn(TAG, "onClick bt_gateway_must_update_tips_update with mDialogListener is null");
                    return;
                }
                // The listener decides synchronously whether the upgrade began. Nothing in the
                // dialog changes until it returns true.
                boolean result = mDialogListener.onGatewayUpdate();
                if (!result) {
                    AppLog.logWarn(TAG, "onClick bt_gateway_must_update_tips_update onGatewayUpdate failed");
                    return;
                }
                mStatus = UpdateState.PROGRESS;
                mIsUpgrading = true;
                showProgress();
                // 超时检测，300秒
                mHandler.sendEmptyMessageDelayed(1, 300000);
                break;
            case R.id.bt_gateway_must_update_result:
                // Taps while the state is IDLE or PROGRESS fall through and do nothing.
                if (mStatus == UpdateState.FAIL) {
                    if (mDialogListener != null) {
                        mDialogListener.onGatewayUpdateRetry();
                    }
                } else if (mStatus == UpdateState.SUCCESS) {
                    dismiss();
                }
                break;
            default:break;
        }
    }

    /**
     * Turns device status broadcasts into the SUCCESS transition. It is the only place that sets
     * SUCCESS.
     */
    class UpdateStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.logDebug(TAG, "UpdateStatusReceiver onReceive action=" + action);
            // An intent without an action is ignored instead of being compared.
            if (action == null) {
                return;
            }
            if (action.equals(Utils.ACTION_DEVICE_STATUS_CHANGED)) {
                String deviceUuid = intent.getStringExtra(Utils.EXTRA_DEVICE_UUID);
                String currentFamilyUuid = Utils.getCurrentFamilyUuid(context);
                AppLog.logDebug(TAG, "UpdateStatusReceiver onReceive deviceUuid=" + deviceUuid +
                        ", currentFamilyUuid=" + currentFamilyUuid + ", mIsUpgrading=" + mIsUpgrading);

                // Only the device whose UUID equals the current family UUID counts. Status changes
                // of other devices are ignored.
                if (deviceUuid.equals(currentFamilyUuid)) {
                    // Events outside an upgrade are dropped. This includes events after a timeout,
                    // because the handler clears mIsUpgrading when it sets FAIL.
                    if (mIsUpgrading) {
                        ScDevice device = DbHelper.getDeviceById(deviceUuid);
                        AppLog.logDebug(TAG, "UpdateStatusReceiver onReceive device=" + device + ", online?" + (device == null ? null : device.isOnline()));
                        // 网关上线后才算升级成功
                        if (device != null && device.isOnline()) {
                            mIsUpgrading = false;
                            mHandler.removeMessages(1);
                            mStatus = UpdateState.SUCCESS;
                            showResult();
                            // Runs after the result is shown, so a slow or failed server query
                            // does not delay the success panel.
                            queryGatewayInfo();
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by onAttach and by showContent. It is the context used for the receiver, the fragment
     * manager and the gateway query.
     */
    private Activity mActivity;
    /**
     * True only between an accepted update click and either success or timeout.
     */
    private boolean mIsUpgrading;
    /**
     * One receiver instance lives as long as the fragment object. onAttach registers it and
     * onDetach unregisters it.
     */
    private UpdateStatusReceiver mReceiver = new UpdateStatusReceiver();
    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.logInfo(TAG, "onDetach mActivity=" + mActivity + ", mReceiver=" + mReceiver);
        if (mReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
        IntentFilter updateFilter = new IntentFilter(Utils.ACTION_DEVICE_STATUS_CHANGED);
        AppLog.logInfo(TAG, "onAttach mActivity=" + mActivity + ", mReceiver=" + mReceiver);
        // mActivity is taken from the attaching activity, so any attach route registers safely.
        mActivity.registerReceiver(mReceiver, updateFilter);
    }

    /**
     * Fetches gateway info for the current family and upserts the local ScGateway row. A missing
     * row is created and linked to the user of the current account. An existing row is updated in
     * place. Errors are only logged.
     */
    private void queryGatewayInfo() {
        String familyUuid = Utils.getCurrentFamilyUuid(mActivity);
        DeviceManager.getInstance(mActivity).queryGatewayInfo(familyUuid, new ResultCallback<GatewayInfo>() {
            @Override
            public void onSuccess(GatewayInfo gateway) {
                AppLog.logDebug(TAG, "queryGatewayInfoFromServer onSuccess gateway=" + gateway.toString());
                // familyUuid is captured from the enclosing method, so the lookup uses the family
                // that was current when the query started.
                ScGateway dbGateway = DbHelper.getGatewayFromUuid(familyUuid);
                if (dbGateway == null) {
                    ScGateway insertGateway = new ScGateway(gateway, familyUuid);
                    insertGateway.setUser(DbHelper.getUserByAccount(Utils.getAccount(mActivity)));
                    insertGateway.save();
                } else {
                    dbGateway.UpdateGatewayInfo(gateway);
                    dbGateway.save();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "queryGatewayInfoFromServer errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }
}
