/*
 * Shows the detail page for the one device that the host DeviceDetailActivity holds, and sends
 * that device's commands through DeviceManager. onAttach reads the device and its online flag from
 * the host, so it must run before onCreateView. onCreateView then calls applyDeviceType, which
 * picks icons by the numeric device type, inflates a type-specific layout into the ViewStub once,
 * and wires the controls. For types 7 and 12, connectHandler opens a TutkCamera; its events pass
 * through cameraEvents into mediaEventHandler, which updates the status views and saves the
 * reported software version. DetailReceiver reloads the device on broadcasts and re-runs
 * applyDeviceType with isInflated set to true, and onDestroy undoes the registration and camera
 * setup made earlier.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.goscam.media.OnMediaEventCallback;
import android.goscam.media.ipc.TutkCamera;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.mainphase.devicedetail.camera.CameraPicturesViewActivity;
import com.obvetec.app.mainphase.devicedetail.socketschedule.SocketDeviceAlarmListActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.io.File;

import app.manager.DeviceManager;
import app.manager.ResultCallback;

/**
 * The host must be a DeviceDetailActivity, because context is cast to it in onAttach and in many
 * later calls; any other host makes the first cast throw ClassCastException.
 */
public class DeviceDetailFragment extends Fragment {

    private final String tag = "DeviceDetailFragment";

    /* Device detail activity's context */
    private Context context;

    /* ScDevice manager object, sending commands to devices via this manager */
    DeviceManager deviceController;

    /* Received devices' modification through this object */
    private DetailReceiver receiver;
    /**
     * Built in onAttach with the three actions DetailReceiver handles; an action added here also
     * needs a branch in onReceive or it is silently ignored.
     */
    private IntentFilter filter;

    /* The device that to be displayed */
    private ScDevice device;

    /**
     * Found in onCreateView; bindGatewayUpdate sets its text to "new" when the stored gateway
     * record reports a higher next version code than its current one.
     */
    BadgeView notificationBadge;

    /* UI references */
    private View rootView;
    /**
     * Assigned by bindOnlineStatus, so it stays null until applyDeviceType first runs;
     * mediaEventHandler and the camera branches check it before changing the background.
     */
    RelativeLayout backgroundLayout;                    // View of full screen background
    ImageView deviceIconView;                           // View of the device icon
    /**
     * A ViewStub can be inflated only once, because inflating replaces it in its parent; refreshes
     * therefore pass isInflated true and reuse contentView instead of inflating again.
     */
    ViewStub contentStub;                               // ViewStub reference for inflating specific views
    /**
     * Holds the inflated type-specific layout; every bind*View method and bindGatewayVolumeBar
     * look up their controls inside it rather than in rootView.
     */
    private View contentView;                           // ViewStub's content reference
    TextView deviceNameView;                            // View of the device name
    TextView onlineStatusView;                          // View of the device's online status
    private ImageView batteryIconView;                  // View of battery icon if~! the device use battery
    /**
     * Assigned only in bindCameraSnapshot, which runs for types 7 and 12; DetailReceiver's
     * thumbnail branch redraws it when a new snapshot file is saved for this device.
     */
    ImageView snapshotView;                             // (Camera Only) View of the last remote snapshot of the camera
    /**
     * Looked up in bindCameraSnapshot; mediaEventHandler enables and restyles it when the camera
     * reports a successful connection.
     */
    Button cameraGoLiveButton;                          // (Camera Only) Button for keeping live session with a camera
    /**
     * Hidden in onCreateView, then shown or hidden by showRecipeRedDot from the per-device
     * new-picture flag that Utils keeps.
     */
    private ImageView recipeRedDotView;                 // 摄像头图片提醒小红点（食谱）

    /* Flag of the device's online status */
    private boolean online;

    /**
     * At most one camera is held: every connect message first closes the previous one through
     * closeCamera, and onDestroy closes the last.
     */
    private TutkCamera camera;

    /* Handler for waiting the connect to camera  */
    private final int connectMsgWhat = 1;
    private final int connectDelayMs = 2000;

    /**
     * The message carries no data; the device id and credentials are read when the message is
     * handled, so the connection uses whatever device DetailReceiver has stored by then.
     */
    Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == connectMsgWhat) {
                // Runs on the main looper, so the camera is always created and connected from the
                // UI thread. Each message (every refresh) opens a new connection, whose events
                // drive the status; the one held before is closed first.
                closeCamera();
                // These are the same credentials that the go-live button passes to
                // CameraPlayActivity, so both connections log in with one account.
                camera = new TutkCamera(device.getDeviceId(), getCameraUsername(), Utils.decode(device
                        .getAdminUserPassword()), null);
                // The callback is registered before connect(), so events raised once connecting
                // starts are already forwarded to mediaEventHandler.
                camera.addEventCallback(cameraEvents);
                camera.connect();
                // Requested right after connect(); its reply comes back as event 961, which
                // mediaEventHandler uses to store the camera's software version.
                camera.getAllParam();
            }
        }
    };

    /**
     * One shared instance, so closeCamera can remove exactly the callback that the connect handler
     * added; a fresh anonymous object per camera could not be removed by reference.
     */
    private final OnMediaEventCallback cameraEvents = new OnMediaEventCallback() {

        @Override
        public void onP2PMediaEvent(String nid, int eventId, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp obj,
                Object... extras) {
            // The event id becomes what, so mediaEventHandler switches on the same codes the SDK
            // delivers.
            Message msg = Message.obtain();
            // The response object travels in obj unchanged; only the 961 branch casts it, to the
            // getAllParam response type.
            msg.what = eventId;
            msg.obj = obj;

            // The SDK calls this method itself; posting to mediaEventHandler moves all view
            // changes onto that handler's thread instead of touching views from the callback.
            mediaEventHandler.sendMessage(msg);
        }

        // Video and audio frames are ignored here; this page only tracks connection status and the
        // parameter reply.
        @Override
        public void onNewVideoFrame(String uid, AVFrame avFrame) {

        }

        @Override
        public void onNewAudioFrame(String uid, AVFrame avFrame) {

        }
    };

    /**
     * Stops the held camera's events before it disconnects, so its closing does not show on the
     * page.
     */
    private void closeCamera() {
        if (camera != null) {
            camera.removeEventCallback(cameraEvents);
            camera.disconnect();
            camera.release();
        }
    }

    /**
     * Turns camera event codes into status text, colours and host-activity state. It also writes
     * the reported software version back to the stored device.
     */
    private Handler mediaEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logInfo("ziven", "mMediaEventHandler msg.what=" + msg.what);
            // The device becomes null when DetailReceiver reloads an id that is no longer in the
            // database; events arriving after that are dropped.
            if (device == null) {
                return;
            }

            if (!(device.getDeviceType() == 7 || device.getDeviceType() == 12)) {
                // 只处理type为7和12的设备，否则return
                return;
            }
            switch (msg.what) {
                // Six codes share one branch: each shows the connecting text and the offline
                // background, and tells the host to show its offline state.
                case 32770:
                case 32771:
                case 32772:
                case 32773:
                case 32774:
                case 32775:
                    // 正在连接..
                    onlineStatusView.setText(R.string.device_detail_fragment_camera_connecting);
                    if (backgroundLayout != null) {
                        backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_offline);
                        ((DeviceDetailActivity) context).showOfflineState();
                    }
                    break;

                // The live button is enabled and restyled only in this branch, so the user can
                // open live view only after a reported successful connection.
                case 32769:
                    // 连接成功
                    onlineStatusView.setText(R.string.device_detail_fragment_camera_online);
                    cameraGoLiveButton.setEnabled(true);
                    cameraGoLiveButton.setBackgroundResource(R.drawable.btn_blue_selector);
                    if (backgroundLayout != null) {
                        backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_online);
                        ((DeviceDetailActivity) context).showOnlineState();
                    }
                    break;

                // Shows the disconnected text and returns the page and the host to the offline
                // look; the live button is left as it was.
                case -32769:
                    // Connection closed
                    onlineStatusView.setText(R.string.device_detail_fragment_camera_disconnected);
                    if (backgroundLayout != null) {
                        backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_offline);
                        ((DeviceDetailActivity) context).showOfflineState();
                    }
                    break;
                case 961:
                    // Response to getAllParam, carrying the camera's software version
                    String ss_ver = ((AVIOCTRLDEFs.SMsgAVIoctrlGetAllParamResq) msg.obj).soft_ver;
                    // Saves only when nothing is stored yet or the raw reply differs from what is
                    // stored. The check uses the untrimmed reply: "abc def" is compared as is,
                    // then cut at its first space to "abc" before saving.
                    if ((device.getDeviceManufactureString() == null) || (!device.getDeviceManufactureString().equals(ss_ver))) {
                        // A null reply skips the trim but still reaches the setter, so null is
                        // stored when the previously stored value was not null.
                        if (ss_ver != null && ss_ver.contains(" ")) {
                            ss_ver = ss_ver.substring(0, ss_ver.indexOf(" "));
                        }

                        device.setDeviceManufactureString(ss_ver);
                        // Saves the change so later reloads from DbHelper see the new version
                        // string.
                        device.save();
                    }

                    break;
            }
        }
    };

    /**
     * Reads the device and the online flag from the host once; after that, both change only
     * through DetailReceiver. The receiver registered here stays registered until onDestroy,
     * across any view recreation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;
        deviceController = DeviceManager.getInstance(context);
        // May yield null; then onCreateView inflates the layout without binding, and
        // DetailReceiver ignores every broadcast.
        device = ((DeviceDetailActivity) context).getDevice();
        online = ((DeviceDetailActivity) context).isDeviceOnline();

        // Set broadcast receiver for device state change
        filter = new IntentFilter();
        filter.addAction(Utils.ACTION_DEVICE_STATE_CHANGED);
        filter.addAction("action_thumb_saved");
        filter.addAction(Utils.ACTION_CAMERA_PICTURE_STATE_CHANGED);
        receiver = new DetailReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Returns "" without a device, "admin" when no admin user is stored or the stored one is
     * empty, and otherwise the value decoded by Utils.decode. Both the camera connection and the
     * go-live intent use it.
     */
    private String getCameraUsername() {
        if (device == null) {
            return "";
        }
        String cameraUserName = device.getAdminUser();
        if (cameraUserName == null || cameraUserName.isEmpty()) {
            cameraUserName = "admin";
        } else {
            cameraUserName = Utils.decode(cameraUserName);
        }
        return cameraUserName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_detail, container, false);
        notificationBadge = (BadgeView) rootView.findViewById(R.id.notification_badge);
        notificationBadge.b();
        deviceIconView = (ImageView) rootView.findViewById(R.id.ivDeviceIcon);
        contentStub = (ViewStub) rootView.findViewById(R.id.vsDeviceContent);
        batteryIconView = (ImageView) rootView.findViewById(R.id.ivDeviceBatteryOrOperIcon);
        recipeRedDotView = (ImageView) rootView.findViewById(R.id.iv_camera_recipe_pic_red_dot);
        // Starts hidden; for camera types, bindCameraView then shows it from the stored
        // new-picture flag.
        recipeRedDotView.setVisibility(View.GONE);

        // Without a device the bare layout is returned and the stub stays uninflated.
        if (device != null) {
            applyDeviceType(rootView, false);
        }

        return rootView;
    }

    /**
     * Set the view by specific the type of device.
     *
     */
    private void applyDeviceType(View view, boolean isInflated) {
        // 绑定名称和在线状态
        bindDeviceName(view);
        bindOnlineStatus(view);

        // Every case picks the centre icon from the online flag and a device-specific flag,
        // inflates its own layout only when isInflated is false, and binds that layout. Types
        // without a case, such as 6 or 11, fall to default and show only the name and online
        // status.
        switch (device.getDeviceType()) {
            case 1: // gateway
                if (online) {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_gateway_icon_online);
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_gateway_icon_offline);
                }
                bindGatewayUpdate(view);
                // On the first call the stub gets the gateway layout; on refresh calls contentView
                // already holds it and is bound again.
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_gateway);
                    contentView = contentStub.inflate();
                }
                bindGatewayVolumeBar(contentView);
                break;
            case 2: // multi sensor
                if (online) {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_multi_icon_online);
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_multi_icon_offline);
                }
                updateBatteryIcon(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_multisensor);
                    contentView = contentStub.inflate();
                }
                bindMultisensorView(contentView);
                break;
            case 3: // door sensor
                // When offline the offline icon wins, whatever the stored open or closed state.
                if (online) {
                    if (device.isDoorOpenStatus()) {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_door_icon_open);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_door_icon_close);
                    }
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_door_icon_offline);
                }
                updateBatteryIcon(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_door);
                    contentView = contentStub.inflate();
                }
                bindDoorView(contentView);
                break;
            case 4: // water sensor
                if (online) {
                    if (device.isWaterLeak()) {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_water_icon_leak);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_water_icon_normal);
                    }
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_water_icon_offline);
                }
                updateBatteryIcon(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_water);
                    contentView = contentStub.inflate();
                }
                bindWaterView(contentView);
                break;
            case 5: // socket
                if (online) {
                    if (device.isSocketPowerOn()) {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_socket_icon_open);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.device_detail_socket_icon_close);
                    }
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.device_detail_socket_icon_offline);
                }
                bindSocketAlarm(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_socket);
                    contentView = contentStub.inflate();
                }
                bindSocketSwitch(contentView);
                break;
            // Camera pages ignore the online flag for the icon and use only the new-picture flag.
            // Connection state comes from the camera's own events instead.
            case 7: // camera

                if (Utils.hasNewCameraPicture(context, device.getDeviceId())) {
                    deviceIconView.setBackgroundResource(R.drawable.camera_icon_new);
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.camera_icon);
                }

                // The literal 1 equals connectMsgWhat. Each call, including every refresh from the
                // receiver, opens a new camera connection in place of the held one. connectDelayMs
                // is not used here; the message is sent with no delay.
                connectHandler.sendEmptyMessage(1);

                // Sets the top-right icon to the camera notification icon and wires it to the
                // picture list, replacing the battery use of that view.
                bindCameraView(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_camera);
                    contentView = contentStub.inflate();
                }
                // The background is reset to offline even when bindOnlineStatus just set it
                // online. The camera connection's success event is what turns it back online.
                if (backgroundLayout != null) {
                    backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_offline);
                    ((DeviceDetailActivity) context).showOfflineState();
                }
                // Also sets the status text to connecting and binds the live button, so it must
                // run after bindOnlineStatus has assigned onlineStatusView.
                bindCameraSnapshot(contentView);
                break;
            // Handled the same way as type 7; only the icon drawables differ.
            case 12: // PTZ camera
                if (Utils.hasNewCameraPicture(context, device.getDeviceId())) {
                    deviceIconView.setBackgroundResource(R.drawable.ptz_camera_icon_new);
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.ptz_camera_icon);
                }
                // Same connect request as type 7, opening a new camera connection in place of the
                // held one.
                connectHandler.sendEmptyMessage(1);

                bindCameraView(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_camera);
                    contentView = contentStub.inflate();
                }
                if (backgroundLayout != null) {
                    backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_offline);
                    ((DeviceDetailActivity) context).showOfflineState();
                }
                bindCameraSnapshot(contentView);
                break;
            case 8: // smoke
                if (online) {
                    if (device.isSmokeAlarm()) {
                        deviceIconView.setBackgroundResource(R.drawable.smoke_icon_alarm_on);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.smoke_icon);
                    }
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.smoke_icon_offline);
                }

                // Smoke, like the door, water and multi sensors, shows the battery level; gas and
                // light do not call updateBatteryIcon.
                updateBatteryIcon(view);
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_smoke);
                    contentView = contentStub.inflate();
                }
                bindSmokeView(contentView);
                break;
            case 9: // gas
                if (online) {
                    if (device.isGasAlarm()) {
                        deviceIconView.setBackgroundResource(R.drawable.gas_icon_alarm_on);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.gas_icon);
                    }
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.gas_icon_offline);
                }
                // Gas has no battery update, so its top-right icon keeps whatever the layout gives
                // it.
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_gas);
                    contentView = contentStub.inflate();
                }
                bindGasView(contentView);
                break;
            case 10: // light
                // The light checks device.isOnline() directly, so unlike the other types its icon
                // does not depend on the gateway's state that DetailReceiver folds into online.
                if (device.isOnline() && device.isLightOn()) {
                    deviceIconView.setBackgroundResource(R.drawable.light_icon_on);
                } else {
                    if (device.isOnline()) {
                        deviceIconView.setBackgroundResource(R.drawable.light_icon);
                    } else {
                        deviceIconView.setBackgroundResource(R.drawable.light_icon_offline);
                    }

                }
                if (!isInflated) {
                    contentStub.setLayoutResource(R.layout.view_device_detail_light);
                    contentView = contentStub.inflate();
                }
                bindLightView(contentView);
                break;

            default:
                break;
        }
    }

    /**
     * Binds the gateway volume slider. A new volume is sent only when the finger lifts, and it is
     * saved locally only after the gateway confirms it.
     */
    private void bindGatewayVolumeBar(View contentView) {
        SeekBar volumeBar = (SeekBar) contentView.findViewById(R.id.sbGatewayVolume);
        volumeBar.setProgress(device.getGatewayVolume());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                AppLog.logDebug(tag, "onStopTrackingTouch mGatewayVolume=" + progress);

                // Addressed to the gateway uuid from Utils, not to this device's id. The byte cast
                // keeps the low 8 bits, so 100 goes out as 100 and 200 would go out as -56.
                deviceController.setGatewayVolume(Utils.getGatewayUuid(context), (byte) progress,
                        new ResultCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                AppLog.logDebug(tag, "setGatewayVolume onSuccess");
                                // On success the local record is updated and saved; on error
                                // nothing changes, so the slider keeps the moved position while
                                // the stored volume keeps the old one.
                                device.setGatewayVolume(progress);
                                device.save();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                AppLog.logDebug(tag, "setGatewayVolume onFailure");

                            }
                        });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                AppLog.logDebug(tag, "onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppLog.logDebug(tag, "onProgressChanged progress=" + progress);
            }
        });

        // The two checks are independent: either offline or a guest user leaves the slider
        // disabled.
        if (!online) {
            volumeBar.setEnabled(false);
        }

        // 禁止游客用户操作网关
        if (Utils.isGuestUser(context)) {
            volumeBar.setEnabled(false);
        }
    }

    /**
     * Each threshold is an inclusive upper bound on batVol: 35 fails the 20 check and matches 40,
     * giving battery_level_1. A value above 100 matches no branch, so the icon keeps its previous
     * image.
     */
    private void updateBatteryIcon(View view) {

        float batVol = device.getBatVol();
        if (batVol <= 20) {
            // 20%
            batteryIconView.setBackgroundResource(R.drawable.battery_level_0);
        } else if (batVol <= 40) {
            // 40%
            batteryIconView.setBackgroundResource(R.drawable.battery_level_1);
        } else if (batVol <= 60) {
            // 60%
            batteryIconView.setBackgroundResource(R.drawable.battery_level_2);
        } else if (batVol <= 80) {
            // 80%
            batteryIconView.setBackgroundResource(R.drawable.battery_level_3);
        } else if (batVol <= 100) {
            // 100%
            batteryIconView.setBackgroundResource(R.drawable.battery_level_4);
        }
    }


    /**
     * 设置右上角警报
     */
    private void bindSocketAlarm(View view) {
        // Reuses the battery icon view as the alarm button for sockets. Clicking it opens the
        // schedule list for this device, whose id is passed as "uuid".
        ImageView imageAlarm = (ImageView) view.findViewById(R.id.ivDeviceBatteryOrOperIcon);
        imageAlarm.setBackgroundResource(R.drawable.alarm_offline);
        imageAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到插座日程列表界面
                Intent intent = new Intent(context, SocketDeviceAlarmListActivity.class);
                intent.putExtra("uuid", device.getDeviceId());
                startActivity(intent);
            }
        });
    }


    /**
     * 设置右上摄像头icon和小红点显示
     */
    private void bindCameraView(View view) {
        // Called on every refresh for camera types, so the red dot always follows the stored flag
        // after a reload.
        batteryIconView.setBackgroundResource(R.drawable.camera_notify);
        // 应该判断系统是否存在该摄像头的图片
        showRecipeRedDot(Utils.hasNewCameraPicture(context, device.getDeviceId()));

        batteryIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the stored flag before broadcasting, so this fragment's own receiver, and
                // any other listener, reads false. The picture list is opened with the device id
                // as "cameraUuid".
                Utils.setHasNewCameraPicture(context, device.getDeviceId(), false);
                showRecipeRedDot(false);
                if (device.getDeviceType() == 12) {
                    deviceIconView.setBackgroundResource(R.drawable.ptz_camera_icon);
                } else {
                    deviceIconView.setBackgroundResource(R.drawable.camera_icon);
                }

                context.sendBroadcast(new Intent(Utils.ACTION_CAMERA_PICTURE_STATE_CHANGED));

                Intent intent = new Intent(context, CameraPicturesViewActivity.class);
                intent.putExtra("cameraUuid", device.getDeviceId());
                startActivity(intent);
            }

        });
    }

    /**
     * recipeRedDotView is assigned in onCreateView, so the null guard matters only if this runs
     * before the view exists.
     */
    private void showRecipeRedDot(boolean isShowRedDot) {
        if (recipeRedDotView == null) {
            AppLog.logDebug(tag, "showRecipePicRedDot with mIvCameraRecipePicRedDot is null");
            return;
        }

        if (isShowRedDot) {
            recipeRedDotView.setVisibility(View.VISIBLE);
        } else {
            recipeRedDotView.setVisibility(View.GONE);
        }
    }

    /**
     * Only works for the Gateway detail view, inflat Gateway Update panel If there is a new update, highlight
     * the panel.
     *
     * @param view the container view of this fragment.
     */
    private void bindGatewayUpdate(View view) {
        // The update panel is made visible only from the gateway branch of applyDeviceType. Its
        // button asks the host to show the gateway update fragment.
        FrameLayout flGatewayUpdate = (FrameLayout) view.findViewById(R.id.flDeviceDetailGatewayUpdate);
        flGatewayUpdate.setVisibility(View.VISIBLE);

        Button updateButton = (Button) view.findViewById(R.id.btGatewayUpdate);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((DeviceDetailActivity) context).showGatewayUpdateFragment();
            }
        });

        ScGateway gateway = DbHelper.getGatewayFromUuid(Utils.getGatewayUuid(context));
        // A missing gateway record counts as no update. For example, next code 5 over current code
        // 4 sets "new", while equal codes do not.
        if (gateway != null && (gateway.getGatewayNextVersionCode() > gateway.getGatewayVersionCode())) {
            notificationBadge.setText("new");
            notificationBadge.a();
        } else {
            notificationBadge.b();
        }
    }

    /**
     * The view is looked up again on each call, so refreshes rebind the same TextView with the
     * reloaded name.
     */
    private void bindDeviceName(View view) {
        deviceNameView = (TextView) view.findViewById(R.id.tvDeviceName);
        deviceNameView.setText(device.getDeviceName());
    }

    /**
     * Besides the text and background, it tells the host to switch its own online or offline
     * state, keeping the activity and fragment in step.
     */
    private void bindOnlineStatus(View view) {
        onlineStatusView = (TextView) view.findViewById(R.id.tvDeviceOnlineStatus);
        backgroundLayout = ((RelativeLayout) view.findViewById(R.id.rlDeviceBG));
        if (online) {
            onlineStatusView.setText(R.string.online);
            backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_online);
            ((DeviceDetailActivity) context).showOnlineState();
        } else {
            onlineStatusView.setText(R.string.offline);
            backgroundLayout.setBackgroundResource(R.drawable.device_detail_bg_offline);
            ((DeviceDetailActivity) context).showOfflineState();
        }
    }


    /**
     * 设置插座的开关按钮
     */
    private void bindSocketSwitch(View view) {
        // The icon only reflects the stored state. A tap sends the opposite of that state, and the
        // icon changes only after a state-change broadcast reloads the device and re-runs
        // applyDeviceType.
        ImageButton centerIcon = (ImageButton) view.findViewById(R.id.ibSocket);
        if (device.isSocketPowerOn()) {
            centerIcon.setImageResource(R.drawable.socket_deviceinfo_centericon_open_click);
        } else {
            centerIcon.setImageResource(R.drawable.socket_deviceinfo_centericon_click);
        }

        centerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deviceController.setDeviceOption(device.getDeviceId(), !device.isSocketPowerOn());
            }
        });
    }

    /**
     * 处理主界面摄像头
     */
    private void bindCameraSnapshot(View view) {

        snapshotView = (ImageView) view.findViewById(R.id.ivCameraLastSnapShot);

        // The snapshot is read from a per-device file path from Utils; when no file exists yet, a
        // bundled demo picture is shown instead.
        String localUrl = Utils.getSnapshotPath(device.getDeviceId());
        File file = new File(localUrl);
        if (file.exists()) {
            Bitmap localPic = BitmapFactory.decodeFile(localUrl);
            snapshotView.setImageBitmap(localPic);
        } else {
            snapshotView.setImageResource(R.drawable.camera_demo_pic);
        }

        // Overrides the online or offline text that bindOnlineStatus set; camera events replace it
        // once the connection reports in.
        onlineStatusView.setText(R.string.setup_camera_conntecting);
        cameraGoLiveButton = (Button) view.findViewById(R.id.btGoToCameraLive);
        cameraGoLiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the id, username, decoded password and type as extras to
                // CameraPlayActivity.
                Intent intent = new Intent(context, CameraPlayActivity.class);
                intent.putExtra("key_camera_id", device.getDeviceId());
                intent.putExtra("key_camera_username", getCameraUsername());
                intent.putExtra("key_camera_password", Utils.decode(device
                        .getAdminUserPassword()));
                intent.putExtra("key_device_type", device.getDeviceType());

                startActivity(intent);
                // Only disconnects the page's camera; the object and its callback stay held, and
                // closeCamera still releases them on the next refresh or in onDestroy.
                if (camera != null) {
                    camera.disconnect();
                }
            }
        });
    }

    /**
     * Temperature and humidity are shown with their units in every state. Offline greys the
     * infrared text and swaps all three backgrounds for offline images but keeps the last values.
     */
    private void bindMultisensorView(View view) {
        TextView tvTemperture = (TextView) view.findViewById(R.id.tvTemperature123);
        tvTemperture.setText(String.valueOf(device.getMultiTemperature()) + " ℃");

        TextView tvHumidity = (TextView) view.findViewById(R.id.tvHumidity123);
        tvHumidity.setText(String.valueOf(device.getMultiHumidity()) + " %");

        TextView TvInfred = (TextView) view.findViewById(R.id.tvPIR123);

        ImageView infredBG = (ImageView) view.findViewById(R.id.ivDevicePIRBG);
        ImageView temperatureBG = (ImageView) view.findViewById(R.id.ivDeviceTemperatureBG);
        ImageView humidityBG = (ImageView) view.findViewById(R.id.ivDeviceHumidityBG);

        if (device.isMultiInfrared()) {
            TvInfred.setTextColor(getResources().getColor(R.color.red));
            TvInfred.setText(R.string.detected);

        } else {
            TvInfred.setTextColor(getResources().getColor(R.color.grey_text_color));
            TvInfred.setText(R.string.empty);
        }

        // Runs after the infrared branch so the offline grey overrides the red detected colour.
        if (!online) {
            TvInfred.setTextColor(getResources().getColor(R.color.grey_text_color));
            infredBG.setImageResource(R.drawable.device_detail_multisensor_infred_offline);
            temperatureBG.setImageResource(R.drawable.device_detail_multisensor_temparture_offline);
            humidityBG.setImageResource(R.drawable.device_detail_multisensor_humidity_offline);

        }
    }

    /**
     * The offline block runs last, so it overrides the red or normal circle and colours while
     * keeping the open or closed text.
     */
    private void bindDoorView(View view) {
        TextView tvDoorStatus = (TextView) view.findViewById(R.id.tvDoorOpenCloseStatus);
        TextView tvStatusHint = (TextView) view.findViewById(R.id.tvStatusHint);
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.ivDevStatusbg);
        if (device.isDoorOpenStatus()) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_red);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.red));
            tvStatusHint.setTextColor(getResources().getColor(R.color.red));
            tvDoorStatus.setText(R.string.open);
        } else {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_online);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvDoorStatus.setText(R.string.close);
        }

        if (!online) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_offline);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
        }
    }

    /**
     * Uses the same view ids as the door layout; the gas layout must provide these ids or the
     * lookups return null.
     */
    private void bindGasView(View view) {

        TextView tvDoorStatus = (TextView) view.findViewById(R.id.tvDoorOpenCloseStatus);
        TextView tvStatusHint = (TextView) view.findViewById(R.id.tvStatusHint);
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.ivDevStatusbg);
        if (device.isGasAlarm()) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_red);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.red));
            tvStatusHint.setTextColor(getResources().getColor(R.color.red));
            tvDoorStatus.setText(R.string.gas_overproof);
        } else {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_online);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvDoorStatus.setText(R.string.gas_normal);
        }

        if (!online) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_offline);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
        }

    }

    /**
     * Reads the same ids and strings as bindGasView; only the alarm flag consulted differs.
     */
    private void bindSmokeView(View view) {
        TextView tvDoorStatus = (TextView) view.findViewById(R.id.tvDoorOpenCloseStatus);
        TextView tvStatusHint = (TextView) view.findViewById(R.id.tvStatusHint);
        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.ivDevStatusbg);
        if (device.isSmokeAlarm()) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_red);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.red));
            tvStatusHint.setTextColor(getResources().getColor(R.color.red));
            tvDoorStatus.setText(R.string.gas_overproof);
        } else {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_online);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvDoorStatus.setText(R.string.gas_normal);
        }

        if (!online) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_offline);
            tvDoorStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
        }

    }

    /**
     * The advice tip is visible only when the device is online and reports a leak; the offline
     * block hides it again.
     */
    private void bindWaterView(View view) {
        TextView tvWaterLeakStatus = (TextView) view.findViewById(R.id.tvWaterLeakStatus);

        TextView tvStatusHint = (TextView) view.findViewById(R.id.tvStatusHint);

        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.ivDevStatusbg);

        TextView adviceTips = (TextView) view.findViewById(R.id.water_leak_advice_tip);
        if (device.isWaterLeak()) {

            backgroundImageView.setImageResource(R.drawable.device_detail_circle_red);
            tvWaterLeakStatus.setTextColor(getResources().getColor(R.color.red));
            tvStatusHint.setTextColor(getResources().getColor(R.color.red));
            tvWaterLeakStatus.setText(R.string.leak);
            adviceTips.setVisibility(View.VISIBLE);

        } else {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_online);
            tvWaterLeakStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvWaterLeakStatus.setText(R.string.normal);
            adviceTips.setVisibility(View.GONE);

        }

        if (!online) {
            backgroundImageView.setImageResource(R.drawable.device_detail_circle_offline);
            tvWaterLeakStatus.setTextColor(getResources().getColor(R.color.grey_text_color));
            tvStatusHint.setTextColor(getResources().getColor(R.color.grey_text_color));
            adviceTips.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle sends the opposite of the stored light state, like the socket switch. Brightness
     * is sent as a byte when the finger lifts, with no callback, so the stored brightness is not
     * updated here.
     */
    private void bindLightView(View contentView) {
        ImageButton centerIcon = (ImageButton) contentView.findViewById(R.id.ibLight);
        if (device.isLightOn()) {
            centerIcon.setImageResource(R.drawable.socket_deviceinfo_centericon_open_click);
        } else {
            centerIcon.setImageResource(R.drawable.socket_deviceinfo_centericon_click);
        }

        centerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deviceController.setDeviceFlag(device.getDeviceId(), !device.isLightOn());
            }
        });

        SeekBar volumeBar = (SeekBar) contentView.findViewById(R.id.sbBrightness);

        volumeBar.setProgress(device.getLightBrightness());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int brightness = seekBar.getProgress();
                AppLog.logDebug(tag, "onStopTrackingTouch brightness=" + brightness);

                deviceController.setDeviceLevel(device.getDeviceId(), (byte) brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                AppLog.logDebug(tag, "onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppLog.logDebug(tag, "onProgressChanged progress=" + progress);
            }
        });

        // Offline disables only the brightness slider; the on/off button stays clickable.
        if (!online) {
            volumeBar.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment resumes, so the host's right button is shown again after
        // returning from another screen.
        super.onResume();
        ((DeviceDetailActivity) context).setRightButtonVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onAttach. The receiver is removed before the camera is
        // closed, so no refresh can start a new connection after the close.
        context.unregisterReceiver(receiver);

        closeCamera();
    }

    /**
     * An inner class, so it reads and replaces the fragment's device, online flag and views
     * directly. Context receivers registered without a handler get their broadcasts on the main
     * thread.
     */
    class DetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (device == null) {
                return;
            }
            // Compares the action without a null check, so every registered broadcast is expected
            // to carry an action.
            if (action.equals(Utils.ACTION_DEVICE_STATE_CHANGED)) {
                // A device state change, update the fragment
                String devUuid = intent.getStringExtra(Utils.EXTRA_DEVICE_UUID);
                AppLog.logDebug(tag, "DeviceStateChangeReceiver onReceive action=" + action + ",devUuid=" + devUuid);
                // Broadcasts for other devices are ignored; the extra is expected to be present.
                if (devUuid.equals(device.getDeviceId())) {
                    AppLog.logDebug(tag, "DeviceStateChangeReceiver update device initUIByDevType");
                    // The device is reloaded from the database. If it is gone, device becomes
                    // null, and later broadcasts to this receiver are ignored.
                    device = DbHelper.getDeviceById(devUuid);
                    if (rootView != null && device != null) {
                        // The online flag is recomputed as device online AND gateway online: a
                        // device that is online behind an offline gateway shows offline. A missing
                        // gateway record leaves the previous value in place.
                        ScDevice gateway = DbHelper.getDeviceById(Utils.getGatewayUuid(context));
                        if (gateway != null) {
                            online = device.isOnline() && gateway.isOnline();
                        }

                        // isInflated true reuses contentView. For camera types this refresh also
                        // sends a new connect message, replacing the held connection.
                        applyDeviceType(rootView, true);
                    }
                }
            } else if (action.equals("action_thumb_saved"))

            {
                // Matches on the "extra_p2p_uid" extra and reloads the snapshot from the same path
                // that bindCameraSnapshot uses.
                String devUuid = intent.getStringExtra("extra_p2p_uid");
                if (devUuid.equals(device.getDeviceId())) {
                    String localUrl = Utils.getSnapshotPath(device.getDeviceId());
                    File file = new File(localUrl);
                    if (file.exists()) {
                        Bitmap localPic = BitmapFactory.decodeFile(localUrl);
                        snapshotView.setImageBitmap(localPic);
                    } else {
                        snapshotView.setImageResource(R.drawable.camera_demo_pic);
                    }
                }
            }

            else if (action.equals(Utils.ACTION_CAMERA_PICTURE_STATE_CHANGED))
            {

                // 发送广播，摄像头的红点显示状态发生改变
                boolean isExsit = Utils.hasNewCameraPicture(context, DeviceDetailFragment.this.device.getDeviceId());

                // Only switches the icon to its "new" image; when the flag is false the icon is
                // left alone here, and the click handler in bindCameraView restores the plain
                // icon.
                if (isExsit) {
                    if (DeviceDetailFragment.this.device.getDeviceType() == 7) {
                        deviceIconView.setBackgroundResource(R.drawable.camera_icon_new);
                    } else if (DeviceDetailFragment.this.device.getDeviceType() == 12) {
                        deviceIconView.setBackgroundResource(R.drawable.ptz_camera_icon_new);
                    }
                }
                // Unlike the icon, the red dot follows the flag both ways.
                showRecipeRedDot(isExsit);
            }
        }

    }
}
