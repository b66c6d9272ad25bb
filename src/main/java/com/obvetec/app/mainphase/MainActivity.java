package com.obvetec.app.mainphase;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.loginphase.LoginActivity;
import com.obvetec.app.mainphase.me.ProfileSetupActivity;
import com.obvetec.app.mainphase.messages.MessageListActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.suitesetupphase.GatewayPreSetupActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.GatewayMustUpdateDialog;
import com.obvetec.app.widget.SecretDialog;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * The main screen: pages the Home, Add, Found and Mine tabs under the main action bar, and holds
 * what the tabs ask of it (scene title, guide mask, unread badge, gateway update, profile setup).
 */
public class MainActivity extends ScBaseActivity {
    /** A tab told that the pager selected it. */
    public interface SelectionListener {
        void onSelected();
    }

    /** A tab that reloads its data when a screen it opened reports a change. */
    public interface Refreshable {
        void refresh();
    }

    /** A tab that consumes the back key first; true when it did. */
    public interface BackHandler {
        boolean handleBack();
    }

    // request codes: 3 is the one HomeFragment passes to DeviceDetailActivity.start
    private static final int REQUEST_PROFILE_SETUP = 2;
    private static final int REQUEST_DEVICE_DETAIL = 3;
    // ProfileSetupActivity's result for leaving the account, DeviceDetailActivity's for a deleted gateway
    private static final int RESULT_EXIT = 1;

    private final Fragment[] tabs = {new HomeFragment(), new AddFragment(), new FoundFragment(), new MineFragment()};
    private ViewPager pager;
    private View actionBarView;
    private BadgeView messageBadge;
    private GatewayMustUpdateDialog updateDialog;
    private SmartCareService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initWarningBar();
        setupActionBar();

        pager = (ViewPager) findViewById(R.id.main_pager);
        // All four tabs stay created, so each one is ready when the pager selects it.
        pager.setOffscreenPageLimit(tabs.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setBackButtonVisible(false);
                if (tabs[position].getView() != null) {
                    ((SelectionListener) tabs[position]).onSelected();
                }
            }
        });
        ViewGroup tabButtons = (ViewGroup) findViewById(R.id.main_tabs);
        for (int i = 0; i < tabButtons.getChildCount(); i++) {
            final int page = i;
            tabButtons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page, false);
                }
            });
        }

        bindService(new Intent(this, SmartCareService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver(connectionReceiver, new IntentFilter(Utils.ACTION_CONNECTION_STATUS));
        // The consent is asked until the account agrees; SecretDialog stores the answer.
        if (!PreferencesHelper.getBooleanPrefOrFalse(this, "secret_" + Utils.getAccount(this))) {
            SecretDialog.create(this).show();
        }
    }

    private void setupActionBar() {
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBarView.findViewById(R.id.actionbar_left).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.actionbar_left_webView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BackHandler) tabs[2]).handleBack();
            }
        });
        actionBarView.findViewById(R.id.flMessageIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MessageListActivity.class));
            }
        });
        messageBadge = (BadgeView) actionBarView.findViewById(R.id.bvMessageNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTimeLogNumber();
        if (service != null) {
            service.stopForegroundNotice();
            service.checkServerConnection();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In the background the service keeps the session with a foreground notice.
        if (service != null && !isFinishing()) {
            service.startForegroundNotice();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectionReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment current = tabs[pager.getCurrentItem()];
        if (!(current instanceof BackHandler) || !((BackHandler) current).handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEVICE_DETAIL && resultCode == RESULT_OK) {
            ((Refreshable) tabs[0]).refresh();
        } else if (requestCode == REQUEST_DEVICE_DETAIL && resultCode == RESULT_EXIT) {
            // the gateway, and with it the family, was deleted: a new gateway is set up
            startActivity(new Intent(this, GatewayPreSetupActivity.class));
            finish();
        } else if (requestCode == REQUEST_PROFILE_SETUP && resultCode == RESULT_EXIT) {
            if (service != null) {
                service.exit();
            }
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    public void setGuideMaskVisible(boolean visible) {
        findViewById(R.id.main_guide_mask).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The scene title belongs to the Home tab, so other tabs keep their title. */
    public void showSceneTitle(int resId) {
        if (pager.getCurrentItem() == 0) {
            ((TextView) actionBarView.findViewById(R.id.actionbar_title)).setText(resId);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        actionBarView.findViewById(R.id.actionbar_left_webView_back).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The unread time log count the service stored. */
    public void updateTimeLogNumber() {
        int unread = PreferencesHelper.getIntPref(this, "pref_unread_timelog_number", 0);
        messageBadge.setText(String.valueOf(unread));
        if (unread > 0) {
            messageBadge.a();
        } else {
            messageBadge.b();
        }
    }

    public void openProfileSetup() {
        startActivityForResult(new Intent(this, ProfileSetupActivity.class), REQUEST_PROFILE_SETUP);
    }

    /** False while the update dialog is up, so a gateway coming back online does not offer it again. */
    public boolean onNext2() {
        return updateDialog == null || !updateDialog.isAdded();
    }

    /** Offers the update when the stored gateway of the family knows a newer version than its own. */
    public void checkGatewayVersion() {
        ScGateway gateway = DbHelper.getGatewayFromUuid(Utils.getFamilyUuid(this));
        if (gateway == null || gateway.getGatewayNextVersionCode() <= gateway.getGatewayVersionCode()) {
            return;
        }
        if (updateDialog == null) {
            updateDialog = new GatewayMustUpdateDialog();
            updateDialog.setListener(updateListener);
        }
        updateDialog.showContent(this);
    }

    private final GatewayMustUpdateDialog.UpdateListener updateListener = new GatewayMustUpdateDialog.UpdateListener() {
        @Override
        public boolean onGatewayUpdate() {
            DeviceManager.getInstance(MainActivity.this).startFirmwareUpdate(Utils.getFamilyUuid(MainActivity.this),
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Toast.makeText(MainActivity.this, R.string.gateway_must_update_result_fail, Toast.LENGTH_LONG).show();
                        }
                    });
            return true;
        }

        /** Back to the offer, with a new dialog. */
        @Override
        public void onGatewayUpdateRetry() {
            updateDialog.dismiss();
            updateDialog = null;
            checkGatewayVersion();
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SmartCareService.LocalBinder) binder).getService();
            showConnectionStatus(service.getConnectionStatus());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** The service tells the connection state here while no notice of its own shows it. */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConnectionStatus(Utils.ConnectionStatus.fromValue(intent.getIntExtra(Utils.EXTRA_CONNECTION_STATUS, -1)));
        }
    };

    private void showConnectionStatus(Utils.ConnectionStatus status) {
        if (status == Utils.ConnectionStatus.DISCONNECTED || status == Utils.ConnectionStatus.ERROR) {
            showWarningText(R.string.ConnectionDisconnected);
        } else if (status == Utils.ConnectionStatus.CONNECTED) {
            hideWarningBar();
        }
    }
}
