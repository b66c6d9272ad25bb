/*
 * Shows a splash screen for two seconds while it tries to bind to SmartCareService without
 * creating it. When the delay ends, enterSmartCare opens the main screen if the binding succeeded
 * and the local database holds devices for the stored account and gateway; otherwise it opens the
 * login screen. On the main path it also refreshes the current gateway's record from the server
 * and clears the unread notification count.
 */
package com.obvetec.app.loginphase;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Window;

import app.gateway.GatewayInfo;
import app.manager.DeviceManager;
import app.manager.ResultCallback;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.mainphase.MainActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends ScBaseActivity{

	private static final String TAG = "WelcomeActivity";
	
	boolean serviceBound = false;
	SmartCareService smartCareService;
	/**
	 * Message 1, posted from onCreate, triggers enterSmartCare; other values are ignored.
	 */
	private Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 进入应用
				enterSmartCare();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_welcome);
		
		// 两秒后进入应用
		delayHandler.sendEmptyMessageDelayed(1, 2000);
        
        Intent rebindIntent = new Intent(this, SmartCareService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so the connection fires only if the service already
        // exists; otherwise serviceBound stays false and login is chosen.
        bindService(rebindIntent, rebindConnection, 0);
	}

    // 从服务器获取当前网关的SC信息
    private void onNext2() {
        // The gateway uuid comes from stored preferences; the reply updates the local row or
        // creates one owned by the stored account's user.
        final String uuid = Utils.getGatewayUuid(this);
        DeviceManager familyApi = DeviceManager.getInstance(this);
        familyApi.queryGatewayInfo(uuid, new ResultCallback<GatewayInfo>() {

            @Override
            public void onSuccess(GatewayInfo gateway) {
                AppLog.logDebug(TAG, "queryGatewayInfoFromServer onSuccess gateway="+gateway.toString());
                ScGateway g = DbHelper.getGatewayFromUuid(uuid);
                if (g == null) {
                    ScGateway newOne = new ScGateway(gateway, uuid);
                    newOne.setUser(DbHelper.getUserByAccount(Utils.getAccount(WelcomeActivity.this)));
                    newOne.save();
                } else {
                    g.UpdateGatewayInfo(gateway);
                    g.save();
                }
            }

            @Override
            public void onError(int status, String msg) {
            	AppLog.logDebug(TAG, "queryGatewayInfoFromServer errorCode="+status+",errorMsg="+msg);
            }
        });
    }

	private void enterSmartCare() {
		AppLog.logDebug(TAG, "enterSmartCare");
		long count = DbHelper.getDeviceCountForGateway(Utils.getAccount(WelcomeActivity.this), Utils.getGatewayId(WelcomeActivity.this));
		// Both a live service binding and at least one stored device are needed; for example,
		// bound with a count of 0 still goes to login.
		if (serviceBound && count > 0) {
	        // 从服务器获取网关的SC信息
	        onNext2();
			// 清零“推送消息未读数”
			PreferencesHelper.putIntPref(this, "pref_unread_notification_number", 0);
			// 有网关信息，跳转到系统操作主界面
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
		} else {
			// 无网关信息，跳转到登录界面
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
		}
		// Finishes in both branches, so this screen never stays on the back stack.
		finish();
	}

    public ServiceConnection rebindConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logDebug(TAG, "mRebindConnection onServiceConnected");
            SmartCareService.LocalBinder binder = (SmartCareService.LocalBinder) service;
            smartCareService = binder.getService();
            serviceBound = true;
            // Once bound, the service is asked to stop its foreground notice.
            smartCareService.stopForegroundNotice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	AppLog.logDebug(TAG, "mRebindConnection onServiceDisconnected");
            serviceBound = false;
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message keeps enterSmartCare from running after destroy; the
        // connection is then unbound.
        delayHandler.removeMessages(1);
        unbindService(rebindConnection);
        serviceBound = false;
    }
    
}
