/*
 * Keeps the SDK session alive and turns SDK events into local data, notifications and broadcasts
 * for the app. Clients bind through LocalBinder and call startSdk, which starts a heartbeat timer
 * on success. checkServerConnection and reconnect try to restore a lost link and fall back to
 * exit, which clears the stored token, logs out and stops the service. onCreate registers
 * notifiedHandler with NotificationCenter for five listener kinds and registers a locale receiver;
 * onDestroy removes both. notifiedHandler dispatches on message codes to store devices, gateways,
 * app versions and unread counts, post time-log notifications and track connection status.
 */
package com.obvetec.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import app.device.Device;
import app.device.DeviceFactory;
import app.gateway.AppVersion;
import app.gateway.CameraImage;
import app.gateway.GatewayUpdateVersion;
import app.manager.NotificationCenter;
import app.manager.ResultCallback;
import app.manager.SDKManager;
import app.timelog.TimeLog;
import app.timelog.TimeLogs;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScAppVersion;
import com.obvetec.app.entity.ScDeviceType;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.NotificationHelper;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.Timer;

/** 
 * 此服务用來實現SDK與APP間的溝通和App相關運作。
 */

public class SmartCareService extends Service {

    SDKManager sdkClient;
    LocaleChangeReceiver localeReceiver;
    /**
     * Returned from every onBind, giving in-process clients direct access to this instance through
     * getService.
     */
    private final IBinder binder = new LocalBinder();
    ScAppVersion appVersion;
    /**
     * Created on each successful startSdk and cancelled when reconnect fails or exit runs.
     */
    Timer heartbeatTimer;
    /**
     * True while startForegroundNotice has put the service in the foreground; it decides whether
     * connection changes update notification id 1 or go out as broadcasts.
     */
    boolean foreground = false;
    /**
     * Starts as NONE in onCreate and is replaced by updateNotification for each status message
     * that maps to a value.
     */
    Utils.ConnectionStatus connectionStatus;

    public class LocalBinder extends Binder {
        public SmartCareService getService() {
            return SmartCareService.this;
        }
    }

    public SmartCareService() {
        AppLog.logDebug("SmartCareService", "SmartCareService");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logDebug("SmartCareService", "onStartCommand");
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        AppLog.logDebug("SmartCareService", "onCreate");
        super.onCreate();
        this.connectionStatus = Utils.ConnectionStatus.NONE;
        this.sdkClient = SDKManager.getInstance(this);
        this.sdkClient.setLogConfig(0, true);

        // The same handler receives connection, time-log, gateway, common and device events; the
        // message code in what tells them apart.
        NotificationCenter.getInstance(this).addConnectionListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).addTimeLogListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).addGatewayListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).addCommonListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).addDeviceListener(this.notifiedHandler);


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        localeReceiver = new LocaleChangeReceiver();
        registerReceiver(localeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("SmartCareService", "onDestroy");
        super.onDestroy();
        // These five removals mirror the registrations in onCreate.
        NotificationCenter.getInstance(this).removeConnectionListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).removeTimeLogListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).removeGatewayListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).removeCommonListener(this.notifiedHandler);
        NotificationCenter.getInstance(this).removeDeviceListener(this.notifiedHandler);
        this.sdkClient = null;
        if (this.localeReceiver != null)
            this.unregisterReceiver(this.localeReceiver);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.logDebug("SmartCareService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        AppLog.logDebug("SmartCareService", "onRebind");
        super.onRebind(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logDebug("SmartCareService", "onBind");
        return this.binder;
    }

    /**
     * Starts the SDK with the given account and password and passes each outcome to the caller. On
     * success, a new timer runs SendHeartBeatTask at once and then every 300000 ms.
     */
    public void startSdk(String account, String passwd, final ResultCallback<int[]> callback) {
        AppLog.logDebug("SmartCareService", "startSDK account=" + account);
        this.sdkClient.startSDK(account, passwd, new ResultCallback<int[]>() {
            @Override
            public void onSuccess(int[] result) {
                callback.onSuccess(result);
                // ping per 5 mins
                heartbeatTimer = new Timer();
                heartbeatTimer.schedule(new SendHeartBeatTask(SmartCareService.this), 0L, 300000L);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Message 100 is the reconnect timeout that checkServerConnection posts. When it fires and the
     * network is available it calls reconnect; otherwise it only broadcasts connection status 3
     * for the UI.
     */
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logDebug("SmartCareService", "mTaskHandler msg.what=" + msg.what);
            if (msg.what == 100) {
                if (Utils.isNetworkAvailable(SmartCareService.this)) {
                    AppLog.logDebug("SmartCareService", "mTaskHandler MSG_TIMEOUT_RECONNECT reconnect");
                    reconnect();
                } else {
                    AppLog.logDebug("SmartCareService", "mTaskHandler MSG_TIMEOUT_RECONNECT isNetworkAvailable=false");
                    // Update Notification UI
                    Intent intent = new Intent(Utils.ACTION_CONNECTION_STATUS);
                    intent.putExtra(Utils.EXTRA_CONNECTION_STATUS, 3);
                    SmartCareService.this.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Returns at once if the SDK reports a connection. Otherwise it queues message 100 for 2000 ms
     * and queries server info. A success within that time removes the message, while an error or a
     * slower reply lets the timeout run reconnect.
     */
    public void checkServerConnection() {
        if (this.sdkClient != null && this.sdkClient.isConnected()) {
            return;
        }

        AppLog.logDebug("SmartCareService", "checkAppServerConnectStatus sendEmptyMessageDelayed");
        this.taskHandler.sendEmptyMessageDelayed(100, 2000L);
        this.sdkClient.queryServerInfo(new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                AppLog.logDebug("SmartCareService", "checkAppServerConnectStatus onSuccess");
                taskHandler.removeMessages(100);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug("SmartCareService", "checkAppServerConnectStatus errorCode=" + errorCode + ",errorMsg=" + errorMsg);

            }
        });
    }
	
    /**
     * Acts only when the SDK's own reconnect returns false. The heartbeat then stops and the SDK
     * is restarted with the stored encrypted token as the password. An empty or absent token, or a
     * failed restart, shows a relogin toast and calls exit.
     */
    public void reconnect() {
        AppLog.logDebug("SmartCareService", "reconnect");
        if (this.sdkClient.reconnect() == false) {
            AppLog.logDebug("SmartCareService", "reconnect failure");

            if (this.heartbeatTimer != null)
                this.heartbeatTimer.cancel();
			
			String username = Utils.getUsername(this);
            ScUserInfo userInfo = DbHelper.getUserByAccount(username);
            // With no user record the token is treated as empty, so that case also ends in exit.
            String token = userInfo != null ? userInfo.getEncryptToken() : "";
            if (token.isEmpty() == false) {
                AppLog.logDebug("SmartCareService", "reconnect failure token is not Empty reStartSDK");
                startSdk(username, token, new ResultCallback<int[]>() {
                    public void onSuccess(int[] versions) {
                        AppLog.logDebug("SmartCareService", "reconnect failure token is not Empty reStartSDK onSuccess");
						
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        AppLog.logError("SmartCareService", "reconnect failure token is not Empty reStartSDK onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                        Toast.makeText(SmartCareService.this, R.string.found_error_please_relogin,
                                       Toast.LENGTH_LONG).show();
                        SmartCareService.this.exit();
                    }
                });
            } else {
                AppLog.logDebug("SmartCareService", "reconnect failure token is Empty ask user to relogin");
                Toast.makeText(SmartCareService.this, R.string.found_error_please_relogin,
                               Toast.LENGTH_LONG).show();
                SmartCareService.this.exit();
            }
        }
    }

    public Utils.ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }
	
    /**
     * The token is cleared first, so a later reconnect finds it empty. Then the heartbeat stops,
     * login status is set to 0, the SDK logs out and the service stops itself.
     */
    public void exit() {
        AppLog.logDebug("SmartCareService", "exit");
		String username = Utils.getUsername(this);
        ScUserInfo userInfo = DbHelper.getUserByAccount(username);

        if (userInfo != null) {
            userInfo.setEncryptToken("");
            userInfo.save();
        }
		
        if (this.heartbeatTimer != null)
            this.heartbeatTimer.cancel();
		
        Utils.setLoginStatus(this, (byte) 0);

        if (this.sdkClient != null) {
            this.sdkClient.endSDKAndLogout();
		}
		
        stopSelf();
    }

	
    /**
     * Notification id 1 is shared with updateNotification, so later connection changes replace
     * this notice while foreground is true.
     */
    public void startForegroundNotice() {
        AppLog.logDebug("SmartCareService", "startForeground");
        startForeground(1,
				NotificationHelper.buildNotification(this, getString(R.string.SmartCareINBackGroundHint),
						getString(R.string.SmartCareINBackGround)));
        foreground = true;
    }

    public void stopForegroundNotice() {
        stopForeground(true);
        foreground = false;
    }

    /**
     * Merges the server's camera images into the local database and marks that camera's status as
     * true.
     */
    private void onUserInfoChanged(CameraImage cameraImage) {
        DbHelper.mergeLocalCameraImagesWithServer(cameraImage);
        Utils.setCameraStatus(this, cameraImage.getCameraUuid(), true);
    }

    private void handleDeviceFound(Device device) {
        int newDeviceType = DbHelper.mergeLocalDeviceWithServer(device, Utils.getUserAccount(this));
        // A result of -1 sends no broadcast; any other value is sent as NewDeviceType.
        if (newDeviceType != -1) {
            Intent intent = new Intent(Utils.ACTION_NEW_DEVICE);
            intent.putExtra("NewDeviceType", newDeviceType);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Each log gets its own notification, but all use id 2, so each replaces the one before and
     * only the last stays visible; the log's notify content fills both text arguments.
     */
    private void notifyTimeLogItems(TimeLogs newTimeLogs) {
        for (TimeLog timeLog : newTimeLogs.getLogs()) {
            Notification notify = NotificationHelper.buildUnreadNotification(
					SmartCareService.this, timeLog.getNotifyContent(),
					timeLog.getNotifyContent(), this.foreground);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notify.defaults |= Notification.DEFAULT_VIBRATE;
            manager.notify(2, notify);
        }
    }

    private void updateNotification(int status) {
        // When fromValue yields null, the status is logged and dropped, and nothing is shown or
        // broadcast.
        this.connectionStatus = Utils.ConnectionStatus.fromValue(status);
        if (this.connectionStatus == null) {
            AppLog.logError("SmartCareService", "updateNotification mConnectionStatus is null,status=" + status);
            return;
        }
        AppLog.logDebug("SmartCareService", "updateNotification status = " + this.connectionStatus);

        // A status not listed below leaves title and content empty, so in the foreground nothing
        // is posted, while in the background the raw status is still broadcast; NONE returns
        // before either.
        String content = "";
        String title = "";
        switch (this.connectionStatus) {
			case CONNECTED:
				title = getString(R.string.SmartCareINBackGround);
				content = getString(R.string.SmartCareINBackGroundHint);
				break;
			case DISCONNECTED:
			case ERROR:
				title = getString(R.string.ConnectionDisconnected);
				content = getString(R.string.ConnectionDisconnectedHint);
				break;
            case NONE:
                return;
        }

        AppLog.logDebug("SmartCareService", "updateNotification foreground = " + this.foreground);
        // In the foreground the status replaces notification id 1, the foreground notice;
        // otherwise the raw status value goes out as a broadcast extra.
        if (this.foreground == true) {
            if (content.isEmpty() || title.isEmpty())
                return;

            Notification notification = NotificationHelper.buildNotification(this, content, title);
            notification.defaults |= Notification.DEFAULT_VIBRATE; // 加入Notification的震動
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(1, notification);
        } else { //Update Notification UI
            Intent intent = new Intent(Utils.ACTION_CONNECTION_STATUS);
            intent.putExtra(Utils.EXTRA_CONNECTION_STATUS, status);
            this.sendBroadcast(intent);
        }
    }


    /**
     * Sends the current language type to the SDK whenever the device locale changes.
     */
    class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                refreshSdkLocale();
            }
        }

        private void refreshSdkLocale() {
            int languageType = com.obvetec.scsdk.util.Utils.getLanguageType();
            // sdkClient is cleared in onDestroy, so the instance is fetched again if it is null.
            if (sdkClient == null)
                sdkClient = SDKManager.getInstance(SmartCareService.this);
            sdkClient.changeLocale(languageType, null);
        }
    }

    /**
     * The log text in each branch names what its code means; codes not listed are ignored.
     */
    private Handler notifiedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logDebug("SmartCareService", "mNotifiedHandler msg.what=" + msg.what);
            switch (msg.what) {
				case 1:
					AppLog.logDebug("SmartCareService", "mNotifiedHandler DEVICE_FOUND");
					Device device = (Device) msg.obj;
					AppLog.logDebug("SmartCareService", "DEVICE ID:" + device.getDeviceId());
					AppLog.logDebug("SmartCareService", "DEVICE NAME:" + device.getDeviceName());
					handleDeviceFound(device);
					break;
				case 7:
					AppLog.logDebug("SmartCareService", "mNotifiedHandler SIGN_IN_TOKEN_INVALID And Exit");
					Intent i = new Intent(Utils.ACTION_TOKEN_INVALID);
					SmartCareService.this.sendBroadcast(i);
					// The SDK is disconnected before exit, which then clears the token and logs
					// out.
					if (sdkClient != null)
						sdkClient.disconnect2();
					exit();
					break;
				case 6:
					AppLog.logDebug("SmartCareService", "mNotifiedHandler GATEWAY_READY_FOR_UPDATE");
					GatewayUpdateVersion newVersion = (GatewayUpdateVersion) msg.obj;
					// A gateway not yet stored locally is created from the update info and tied to
					// the current user, while a stored one is updated in place; both are saved.
					ScGateway gateway = DbHelper.getGatewayFromUuid(newVersion.getGatewayUuid());
					if (gateway == null) {
						gateway = new ScGateway(newVersion);
						gateway.setGatewayUuid(newVersion.getGatewayUuid());
						gateway.setUser(DbHelper.getUserByAccount(Utils.getUsername(SmartCareService.this)));
						gateway.save();
					} else {
						gateway.UpdateGatewayInfo(newVersion);
						gateway.save();
					}
					break;
				case 9:
					AppLog.logDebug("SmartCareService", "mNotifiedHandler NEW_APP_VERSION_AVAILABLE");
					AppVersion newAppVersion = (AppVersion) msg.obj;
					AppLog.logDebug("SmartCareService", newAppVersion.toString());
					// Get appVersion local information from DB.
					appVersion = DbHelper.getAppVersion();
					if (appVersion == null) {
						appVersion = new ScAppVersion(newAppVersion);
						appVersion.save();
					} else {
						if (newAppVersion.getVersionNum() > appVersion.getVersionNum()) {
							appVersion.updateByNewAppVersion(newAppVersion);
							appVersion.save();
						}
					}
					break;
				case 3:
					AppLog.logDebug("SmartCareService", "mNotifiedHandler TIMELOG_ITEM_CHANGED");
					TimeLogs newTimeLogs = (TimeLogs) msg.obj;
					notifyTimeLogItems(newTimeLogs);
					break;
				case 4:
					TimeLogs unReadTimeLogs = (TimeLogs) msg.obj;
					// The long count is narrowed to int and stored under the key that
					// MessageListActivity resets to 0 when it opens.
					long unReadLogNumber = unReadTimeLogs.getCount();
					PreferencesHelper.putIntPref(SmartCareService.this, "pref_unread_timelog_number",
							(int) unReadLogNumber);
					AppLog.logDebug("SmartCareService", "mNotifiedHandler TIMELOG_NUMBER_CHANGED unReadLogNumber=" + unReadLogNumber);
					break;
				case 10:
					int status = (Integer) msg.obj;
					AppLog.logDebug("SmartCareService", "CONNECTION_STATUS_CHANGED status=" + status);
					updateNotification(status);
					break;
                case 12:
                    AppLog.logDebug("SmartCareService", "mNotifiedHandler DEVICE_BOUND_TO_ANOTHER_USER");
                    Device boundDevice = (Device) msg.obj;
                    // The SDK type code is converted to the app's device type; a converted value
                    // of 0 sends no broadcast.
                    int boundDeviceType = DeviceFactory.getTypeCode(boundDevice);
                    boundDeviceType = ScDeviceType.getScDeviceTypeFromDeviceType(boundDeviceType);
                    if (boundDeviceType != 0) {
                        Intent deviceIntent = new Intent(Utils.ACTION_DEVICE_BOUND);
                        deviceIntent.putExtra("NewDeviceType", boundDeviceType);
                        SmartCareService.this.sendBroadcast(deviceIntent);
                    }
                    break;
				case 11:
					CameraImage cameraImage = (CameraImage) msg.obj;
					// Local data is updated before the broadcast, so receivers can read the merged
					// camera images.
					onUserInfoChanged(cameraImage);
					Intent intent = new Intent(Utils.ACTION_USER_INFO_CHANGED);
					SmartCareService.this.sendBroadcast(intent);
					break;
				default:
					break;
            }
        }
    };

}
