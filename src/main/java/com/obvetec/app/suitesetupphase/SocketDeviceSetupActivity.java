/*
 * Walks the user through adding a socket device in two steps on one screen, a guide panel and then
 * a search panel. The launching intent can say the socket is already found or bound to another,
 * and a receiver registered in onCreate updates foundSocket and isBoundToAnother as new-device and
 * bound-to-another broadcasts arrive. Entering the search step starts a two-minute timeout on
 * notifiedHandler. A found socket cancels it and shows the success button, while the timeout shows
 * the error controls and, if flagged, a bound-to-another dialog. The back key does nothing, so the
 * action bar home item is the way out.
 */
package com.obvetec.app.suitesetupphase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.manager.DeviceManager;
import app.manager.NotificationCenter;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.DeviceFoundErrorPopup;
import com.obvetec.scsdk.util.AppLog;

public class SocketDeviceSetupActivity extends ScBaseActivityWithPopupAcb
        implements View.OnClickListener, DeviceFoundErrorPopup.DeviceFoundErrorListener {
    private final String logTag = "SocketDeviceSetup";

    RelativeLayout guideLayout;
    Button guideNextButton;

    RelativeLayout searchLayout;
    Button searchSuccessNextButton;
    Button searchErrorRetryButton;
    Button searchErrorNextButton;
    TextView errorText;
    ImageView searchIcon;

    ProgressBar searchProgress;

    /**
     * foundSocket can turn true before the search step, from the intent or a broadcast;
     * onSocketFound then runs when the guide's Next is pressed. Neither flag is ever set back to
     * false.
     */
    Boolean foundSocket = false;
    Boolean inSearchStep = false;

    String userKey;

    /**
     * Read only when the search times out, by showBoundDialog; a bound-to-another broadcast sets
     * it but shows nothing at that moment.
     */
    boolean isBoundToAnother = false;

    /**
     * The what code of the timeout message; the delay is 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    private final int searchTimeoutWhat = 10;
    private final int searchTimeoutMillis = 2 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_device_setup);

        setTitleResource(R.string.setup_socket);
        getActionBar().setHomeAsUpIndicator(R.drawable.cross_icon);
        // Up display is turned off here, but the base class enabled the home button, so
        // android.R.id.home still reaches onOptionsItemSelected.
        setHomeUpEnabled(false);

        Intent intent = getIntent();
        // Both extras default to false when absent, so a plain launch starts with nothing found
        // and no binding conflict.
        foundSocket = intent.getBooleanExtra("socketFound", false);
        isBoundToAnother = intent.getBooleanExtra("socket_is_bound_to_another", false);

        bindViews();

        userKey = Utils.getUserKey(this);

        AppLog.logDebug(logTag, "onCreate foundSocket=" + foundSocket + ",mIsBoundedToAnother=" + isBoundToAnother);
        // listen for newly added devices
        registerNewDeviceReceiver();
    }

    /**
     * Must run after setContentView, or findViewById returns null; it wires the five clickable
     * views to onClick.
     */
    private void bindViews() {
        guideLayout = (RelativeLayout) findViewById(R.id.rlSocketDeviceSetupGuide);
        guideNextButton = (Button) findViewById(R.id.btSocketDeviceSetupGuideNext);
        guideNextButton.setOnClickListener(this);

        searchLayout = (RelativeLayout) findViewById(R.id.rlSocketDeviceSearch);
        searchSuccessNextButton = (Button) findViewById(R.id.btSocketDeviceSearchSuccessfulNext);
        searchSuccessNextButton.setOnClickListener(this);

        searchErrorRetryButton = (Button) findViewById(R.id.btSearchSocketDeviceErrorRetry);
        searchErrorRetryButton.setOnClickListener(this);
        searchErrorNextButton = (Button) findViewById(R.id.btSearchSocketDeviceErrorNext);
        searchErrorNextButton.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.tvSocketDeviceSetupError);
        errorText.setOnClickListener(this);

        searchIcon = (ImageView) findViewById(R.id.ivSearchSocketSensorIcon);
        searchProgress = (ProgressBar) findViewById(R.id.pbSearchSocketSensorIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSocketDeviceSetupGuideNext:
                // Set before the timeout is queued, so a new-device broadcast from now on calls
                // onSocketFound directly.
                inSearchStep = true;

                guideLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                showSearchingState();

                // Starts the two-minute countdown. If the socket was already found, onSocketFound
                // removes this message at once through setSuccessVisible.
                notifiedHandler.sendEmptyMessageDelayed(searchTimeoutWhat, searchTimeoutMillis);

                if (foundSocket) {
                    onSocketFound();
                }
                break;
            // The retry button only becomes visible after a timeout has fired, so the earlier
            // message is already consumed when a new one is queued here.
            case R.id.btSearchSocketDeviceErrorRetry:
                setErrorVisible(false);

                notifiedHandler.sendEmptyMessageDelayed(searchTimeoutWhat, searchTimeoutMillis);

                showSearchingState();
                break;
            // This activity implements the popup's listener (onNext2, onFoundErrorCancel); the tag
            // must match the one dismissErrorPopup looks up.
            case R.id.btSearchSocketDeviceErrorNext:
                DeviceFoundErrorPopup popup = new DeviceFoundErrorPopup();
                popup.show(getFragmentManager(), "SocketDeviceFoundErrorPopup");
                break;
            case R.id.btSocketDeviceSearchSuccessfulNext:
                // Finishing removes this screen, so going back from the done screen does not
                // return to the search.
                startActivity(new Intent(this, DeviceSetupDoneActivity.class));
                finish();
                break;
            case R.id.tvSocketDeviceSetupError:
                Intent intent = new Intent(this, DeviceAddErrorHelpActivity.class);
                intent.putExtra("deviceType", 1);
                startActivity(intent);
                break;
        }
    }

    // 按下设备发现错误页面的下一步按钮
    @Override
    public void onNext2() {
        // Dismisses the popup, detaches notifiedHandler from NotificationCenter's device
        // listeners, then moves on; onDestroy later drops any pending timeout.
        dismissErrorPopup();
        NotificationCenter.getInstance(this).removeDeviceListener(notifiedHandler);
        startActivity(new Intent(this, DeviceSetupDoneActivity.class));
        finish();
    }

    @Override
    public void onFoundErrorCancel() {
        dismissErrorPopup();
    }

    /**
     * Looks the popup up by tag instead of holding a reference, so it also finds one the fragment
     * manager recreated; dismissAllowingStateLoss avoids the exception thrown once state has been
     * saved.
     */
    public void dismissErrorPopup() {
        Fragment prev = getFragmentManager().findFragmentByTag("SocketDeviceFoundErrorPopup");
        if (prev != null) {
            DialogFragment popup = (DialogFragment) prev;
            popup.dismissAllowingStateLoss();
        }
    }

    /**
     * Called only from the timeout path and does nothing unless a bound-to-another report arrived.
     * The window's content is set after show(), once the AlertDialog has built its own views, so
     * the custom one-button layout is what stays; OK only dismisses.
     */
    private void showBoundDialog() {
        if (isBoundToAnother) {
            final Dialog dialog  = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_one_button);
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            ((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).setText(R.string.device_setup_fail);
            ((TextView) dialog.getWindow().findViewById(R.id.dialog_content))
                    .setText(getString(R.string.device_setup_fail_bound_to_another, getString(R.string.socket)));
            dialog.getWindow().findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  dialog.dismiss();  }
            });
        }
    }

    private IntentFilter newDeviceFilter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled even while
     * the activity is in the background.
     */
    private void registerNewDeviceReceiver() {
        newDeviceFilter = new IntentFilter();
        newDeviceFilter.addAction(Utils.ACTION_NEW_DEVICE_ADDED);
        newDeviceFilter.addAction(Utils.ACTION_DEVICE_BOUND_TO_ANOTHER);

        newDeviceReceiver = new NewDeviceAddedReceiver();
        this.registerReceiver(newDeviceReceiver, newDeviceFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it does not change the views of a destroyed activity.
        notifiedHandler.removeMessages(searchTimeoutWhat);

        if (newDeviceReceiver != null) this.unregisterReceiver(newDeviceReceiver);
    }

    /**
     * Built during construction on the main thread, so messages run on the main looper and may
     * touch views. Only the timeout code acts; any other code is just logged.
     */
    private Handler notifiedHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppLog.logDebug(logTag, "mNotifiedHandler msg.what=" + msg.what);
            switch (msg.what) {
                case searchTimeoutWhat:
                    setErrorVisible(true);
                    // showTimeoutState leaves the icon alone if a socket is marked found, though a
                    // found socket normally cancels this message before it fires.
                    showTimeoutState();
                    showBoundDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private NewDeviceAddedReceiver newDeviceReceiver = null;

    class NewDeviceAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.logDebug(logTag, "NewDeviceAddedReceiver onReceive action=" + action);

            // Defaults to -1 when the extra is missing. Example: NEW_DEVICE_ADDED with type 5
            // during the search step sets foundSocket, then onSocketFound shows the found icon;
            // with type 3 foundSocket is unchanged, and onSocketFound acts only if the intent or
            // an earlier event already found a socket.
            int deviceType = intent.getIntExtra("NewDeviceType", -1);
            if (action.equals(Utils.ACTION_NEW_DEVICE_ADDED)) {
                onNewDeviceType(deviceType);
                AppLog.logDebug(logTag, "NewDeviceAddedReceiver NewDeviceType=" + deviceType);
                AppLog.logDebug(logTag, "NewDeviceAddedReceiver mInSearchStep=" + inSearchStep);

                if (inSearchStep) onSocketFound();
            } else if (action.equals(Utils.ACTION_DEVICE_BOUND_TO_ANOTHER) && deviceType == 5) {
                isBoundToAnother = true;
            }
        }
    }

    /**
     * Type 5 is the only value that marks the socket found; other types leave the flag as it was.
     */
    private void onNewDeviceType(int deviceType) {
        if (deviceType == 5) {
            foundSocket = true;
        }
    }

    /**
     * Does nothing until foundSocket is true; then it hides the error controls, swaps the spinner
     * for the found icon, and cancels the timeout by showing the success button.
     */
    private void onSocketFound() {
        if (foundSocket) {
            setErrorVisible(false);
            showFoundIcon(searchIcon);
            setSuccessVisible(true);
        }
    }

    /**
     * Together with showTimeoutState, this guard keeps the found icon from being replaced once a
     * socket is found, for example on retry.
     */
    private void showSearchingState() {
        if (!foundSocket) showSearchingIcon(searchIcon);
    }

    private void showTimeoutState() {
        if (!foundSocket) showTimeoutIcon(searchIcon);
    }

    private void showFoundIcon(ImageView iv) {
        searchProgress.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.found_device_icon);
    }

    private void showTimeoutIcon(ImageView iv) {
        searchProgress.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.device_find_time_out_icon);
    }

    /**
     * The icon is hidden while the progress bar spins; its image is already set for when it
     * becomes visible again.
     */
    private void showSearchingIcon(ImageView iv) {
        searchProgress.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);
        iv.setImageResource(R.drawable.search_icon);
    }

    private void setErrorVisible(boolean isVisible) {
        if (isVisible) {
            errorText.setVisibility(View.VISIBLE);
            searchErrorRetryButton.setVisibility(View.VISIBLE);
            searchErrorNextButton.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
            searchErrorRetryButton.setVisibility(View.GONE);
            searchErrorNextButton.setVisibility(View.GONE);
        }

    }

    /**
     * Showing success is what cancels the pending timeout; hiding it leaves any queued timeout in
     * place.
     */
    private void setSuccessVisible(boolean isVisible) {
        if (isVisible) {
            notifiedHandler.removeMessages(searchTimeoutWhat);
            searchSuccessNextButton.setVisibility(View.VISIBLE);
        } else {
            searchSuccessNextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.logDebug(logTag, "onOptionsItemSelected home item.getItemId()=" + item.getItemId());

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through home turns the alarm off for this user if it was on, asking
                // DeviceManager to disable it and clearing the stored flag.
                if (Utils.isAlarmEnabled(this, userKey)) {
                    DeviceManager.getInstance(this).disableAlarm(userKey);
                    Utils.setAlarmEnabled(this, userKey, false);
                }
                // Calls the superclass directly because this class's onBackPressed ignores the
                // back key.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // back key is ignored; the home button leaves this screen
    }

}
