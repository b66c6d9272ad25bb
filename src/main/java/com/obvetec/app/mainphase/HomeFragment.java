/*
 * Shows the family's devices in a grid and lets the primary account cycle the home scene by
 * pulling the list down. When attached, it starts async queries through the manager singletons for
 * the user, devices, recipes, scene, family members and gateway. Each result is merged into the
 * local database through DbHelper, and counts are updated on the current user's local record.
 * Device-state, time-log and common notifications arrive through mNotifiedHandler, and app
 * broadcasts arrive through HomeReceiver; both are registered in onAttach and removed in
 * onDestroy. currentScene is shared by the pull listener, mHandler and sceneCallback, and it is
 * mirrored to storage with Utils.saveScene.
 */
package com.obvetec.app.mainphase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.DeviceManager;
import app.manager.NotificationCenter;
import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.manager.SDKManager;
import app.manager.TimeLogManager;
import app.manager.UserManager;

import app.device.Device;
import app.device.DeviceAttributes;

import app.gateway.DeviceIdentity;
import app.gateway.GatewayInfo;
import app.gateway.UserInfo;

import app.recipe.Recipe;
import app.timelog.TimeLogs;

import app.adapter.DeviceAdapter;

import com.obvetec.scsdk.util.AppLog;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.entity.SceneType;
import com.obvetec.app.mainphase.devicedetail.DeviceDetailActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements MainActivity's selection and refresh hooks, so the host can re-read the saved scene
 * when this tab is selected and can ask for a device refetch.
 */
public class HomeFragment extends Fragment implements MainActivity.SelectionListener, MainActivity.Refreshable {

    private static final String TAG = "HomeFragment";
    Activity activity;

    /**
     * Read once in onAttach; every server query and local merge in this class is scoped to this
     * family id.
     */
    private String familyUuid;
    TimeLogManager cloudService;
    DeviceManager deviceService;
    RecipeManager recipeService;
    UserManager userService;
    SDKManager sceneService;
    /**
     * Scene code held as a byte: set from storage in onCreateView and onSelected, set from the
     * server in sceneCallback, and advanced by switchScene.
     */
    private byte currentScene;

    private GridView deviceGrid;
    private DeviceAdapter deviceAdapter;

    private IntentFilter receiverFilter;
    private HomeReceiver homeReceiver;

    SuperSwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    TextView headerText;
    ImageView headerArrow;
    /**
     * Local gateway record, assigned only when queryGatewayInfo succeeds; it stays null until
     * then.
     */
    ScGateway gateway;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        initServices();
        registerDeviceListeners();

        familyUuid = Utils.getFamilyUuid(this.activity);
        loadData();
        registerReceiver2();
        stopGatewayBinding();
    }

    /**
     * If a gateway-binding flag is still set for this family, disables the alarm and clears the
     * flag so the step runs only once; when the flag is false nothing is sent.
     */
    private void stopGatewayBinding() {
        boolean bindFlag = Utils.isGatewayBinding(activity, familyUuid);
        AppLog.logDebug(TAG, "sendExitCmdToStopGatewayBinding bindFlag=" + bindFlag);
        if (bindFlag) {
            deviceService.disableAlarm(Utils.getFamilyUuid(activity));
            Utils.setGatewayBinding(activity, familyUuid, false);
        }
    }

    /**
     * Fires six independent async queries. Their callbacks may complete in any order, and each one
     * writes its own part of the local store.
     */
    private void loadData() {
        queryUserInfo();
        getLastDeviceInfo();
        getLastRecipes();
        getLastScene();
        getAllFamilyMembers();
        queryGatewayInfo();
    }

    private void initServices() {
        deviceService = DeviceManager.getInstance(activity);
        cloudService = TimeLogManager.getInstance(activity);
        recipeService = RecipeManager.getInstance(activity);
        userService = UserManager.getInstance(activity);
        sceneService = SDKManager.getInstance(activity);
    }

    private void registerDeviceListeners() {
        NotificationCenter.getInstance(activity).addDeviceStateListener(mNotifiedHandler);
        NotificationCenter.getInstance(activity).addTimeLogListener(mNotifiedHandler);
        NotificationCenter.getInstance(activity).addCommonListener(mNotifiedHandler);
    }

    private void unregisterDeviceListeners() {
        NotificationCenter.getInstance(activity).removeDeviceStateListener(mNotifiedHandler);
        NotificationCenter.getInstance(activity).removeTimeLogListener(mNotifiedHandler);
        NotificationCenter.getInstance(activity).removeCommonListener(mNotifiedHandler);
    }

    public void getLastDeviceInfo() {
        AppLog.logDebug(TAG, "getLastDeviceInfoFromServer" + " mCurrentFamilyUUID=" + familyUuid);
        deviceService.getAllDevInfoByFamilyUUID(familyUuid, deviceListCallback);
    }

    /**
     * Passes DbHelper.hasOnlyGateway's answer for the current family to MainActivity's guide mask.
     * It is called after both success and failure of the device fetch, so the mask always follows
     * whatever is in the database.
     */
    private void refreshOnlineState() {
        boolean onlyGateway = DbHelper.hasOnlyGateway(Utils.getFamilyUuid(activity));
        ((MainActivity) activity).setGuideMaskVisible(onlyGateway);
    }

    private void getLastScene() {
        AppLog.logDebug(TAG, "getLastSceneFromServer");
        sceneService.getCurrentScene(sceneCallback);
    }

    /**
     * Maps the scene code to a title: 1, 2 and 4 get their scene strings, and any other value,
     * such as 0, shows scene_query.
     */
    public void refreshSceneTitle() {
        switch (currentScene) {
            case 1:
                showTitle(R.string.atHome);
                break;
            case 2:
                showTitle(R.string.away);
                break;
            case 4:
                showTitle(R.string.sleep);
                break;
            default:
                showTitle(R.string.scene_query);
                break;
        }
    }

    public void showTitle(int titleId) {
        // getActivity() returns null once the fragment is detached, so a late callback skips the
        // title update instead of casting null.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showSceneTitle(titleId);
        }
    }

    // scene codes: 1 = home, 2 = away, 4 = sleep; cycles home -> sleep -> away -> home
    public void switchScene() {
        // Example: a pull while the scene is away sets it to home, and any unrecognized value also
        // lands on home. This only changes the field; mHandler sends and saves the result.
        switch (currentScene) {
            case SceneType.ATHOME:
                currentScene = SceneType.SLEEP;
                break;
            case SceneType.AWAY:
                currentScene = SceneType.ATHOME;
                break;
            case SceneType.SLEEP:
                currentScene = SceneType.AWAY;
                break;
            default:
                currentScene = SceneType.ATHOME;
                break;
        }
    }

    private void getLastRecipes() {
        AppLog.logDebug(TAG, "getLastRecipesFromServer" + " mCurrentFamilyUUID=" + familyUuid);
        // On success the local recipe table is cleared and then rebuilt from the server list, so
        // recipes removed on the server disappear locally. The user's recipe count becomes the
        // list size. On error the local table is left as it was.
        recipeService.getGatewayRecipes(familyUuid, new ResultCallback<ArrayList<Recipe>>() {
            @Override
            public void onSuccess(ArrayList<Recipe> recipes) {
                AppLog.logDebug(TAG, "getLastRecipesFromServer" + " onSuccess recipes.size()=" + recipes.size());
                DbHelper.deleteAllRecipes();
                for (Recipe recipe : recipes) {
                    AppLog.logDebug(TAG, ">> " + recipe.toString());
                    DbHelper.mergeRecipeToLocalDB(recipe, familyUuid);
                }
                ScUserInfo user = DbHelper.getUserByAccount(Utils.getAccount(activity));
                if (user != null) {
                    user.setRecipeNumber(recipes.size());
                    user.save();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "getLastRecipesFromServer" + " errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

    private void getAllFamilyMembers() {
        // Only the number of sub-accounts is kept: it is stored as the family member count on the
        // current user's local record, if that record exists.
        sceneService.getAllSubAccount(new ResultCallback<ArrayList<DeviceIdentity>>() {
            @Override
            public void onSuccess(ArrayList<DeviceIdentity> identities) {
                AppLog.logDebug(TAG, "getAllFamilyMemberFromServer" + " onSuccess recipes.size()=" + identities.size());
                ScUserInfo user1 = DbHelper.getUserByAccount(Utils.getAccount(activity));
                if (user1 != null) {
                    user1.setFamilyNumber(identities.size());
                    user1.save();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "getAllFamilyMemberFromServer" + " errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

    private void queryGatewayInfo() {
        deviceService.queryGatewayInfo(familyUuid, new ResultCallback<GatewayInfo>() {
            @Override
            public void onSuccess(GatewayInfo info) {
                AppLog.logDebug(TAG, "queryGatewayInfoFromServer" + " onSuccess gateway=" + info.toString());
                // The gateway is keyed by familyUuid. A missing record is created and linked to
                // the current account's user, while an existing one is updated in place. In both
                // branches the record is saved before MainActivity.checkGatewayVersion is called.
                gateway = DbHelper.getGatewayFromUuid(familyUuid);
                if (gateway == null) {
                    gateway = new ScGateway(info, familyUuid);
                    gateway.setUser(DbHelper.getUserByAccount(Utils.getAccount(activity)));
                    gateway.save();
                } else {
                    gateway.UpdateGatewayInfo(info);
                    gateway.save();
                }

                if (activity != null) {
                    ((MainActivity) activity).checkGatewayVersion();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "queryGatewayInfoFromServer" + " errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

    private void queryUserInfo() {
        userService.queryUserInfo(new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                // Only non-empty server fields overwrite the local record; an empty nickname,
                // email or mobile keeps the value already stored.
                if (user != null) {
                    ScUserInfo userInfo = DbHelper.getUserByAccount(Utils.getAccount(activity));
                    if (userInfo != null) {
                        if (!user.getNickname().isEmpty()) {
                            userInfo.setNickname(user.getNickname());
                        }
                        if (!user.getEmail().isEmpty()) {
                            userInfo.setEmail(user.getEmail());
                        }
                        if (!user.getMobile().isEmpty()) {
                            userInfo.setMobile(user.getMobile());
                        }
                        userInfo.save();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(TAG, "QueryUserInfo" + " onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main1_home, null);
        // The adapter is built from familyUuid, which onAttach has already set.
        deviceAdapter = new DeviceAdapter(activity, familyUuid);
        deviceGrid = (GridView) view.findViewById(R.id.glHomeDeviceList);
        deviceGrid.setAdapter(deviceAdapter);
        deviceGrid.setOnItemClickListener(deviceClickListener);
        AppLog.logDebug(TAG, "onCreateView device list size=" + deviceGrid.getCount());
        refreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView(inflater));
        // Sub-accounts get a listener that only shows a no-rights toast and ends the refresh, so
        // only the primary account can change the scene by pulling.
        if (Utils.isSubAccount(activity)) {
            refreshLayout.setOnPullRefreshListener(noRightsRefreshListener);
        } else {
            refreshLayout.setOnPullRefreshListener(sceneRefreshListener);
        }
        // Shows the last saved scene at once; sceneCallback may replace it when the server
        // answers.
        currentScene = Utils.getScene(activity);
        refreshSceneTitle();
        return view;
    }

    private View createHeaderView(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        headerText = (TextView) headerView.findViewById(R.id.text_view);
        headerText.setText(R.string.scene_pull_to_change);
        headerArrow = (ImageView) headerView.findViewById(R.id.image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.change_scene);
        RelativeLayout layout = (RelativeLayout)headerView.findViewById(R.id.head_container);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fixed top margin, in pixels, for the header container.
        param.topMargin = 800;
        layout.setLayoutParams(param);
        // The spinner stays hidden until a pull is released: sceneRefreshListener shows it and
        // mHandler hides it again.
        progressBar.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Only the gateway's state updates are examined, found by a device id equal to the family uuid
     * ignoring case. When its "online" attribute parses to 1 and MainActivity.onNext2() returns
     * true, the version check runs and the scan stops. All other attributes and devices are
     * ignored.
     */
    private void checkGatewayOnline(DeviceAttributes devAttr) {
        AppLog.logDebug(TAG, "checkGatewayVersion devAttr=" + devAttr);
        if (devAttr == null)
            return;
        // 判断是否是网关的设备状态更新
        String deviceId = devAttr.getDeviceId();
        if (deviceId != null && deviceId.equalsIgnoreCase(Utils.getFamilyUuid(activity))) {
            Iterator<Map.Entry<String, String>> iter = devAttr.getAttrs().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                if (entry.getKey().equalsIgnoreCase("online")) {
                    // Byte.valueOf parses the decimal text, so "1" matches and "0" does not.
                    byte value = Byte.valueOf(entry.getValue());
                    if (value == 1) {
                        if (activity != null) {
                            if (((MainActivity) activity).onNext2()) {
                                ((MainActivity) activity).checkGatewayVersion();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current device list, and the detail screen
            // receives that entry's type and id.
            ScDevice device = deviceAdapter.getDevice(position);
            DeviceDetailActivity.start(activity, device.getDeviceType(),device.getDeviceId(), 3);
        }
    };

    /**
     * Listens on the host activity for three app-wide actions; the receiver is unregistered in
     * onDestroy.
     */
    private void registerReceiver2() {
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(Utils.ACTION_NEW_DEVICE_ADDED);
        receiverFilter.addAction(Utils.ACTION_REFRESH_RECIPES);
        receiverFilter.addAction(Utils.ACTION_RELOAD_DEVICES);
        homeReceiver = new HomeReceiver();
        activity.registerReceiver(homeReceiver, receiverFilter);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug(TAG, "onDestroy");
        // Removes the receiver and the three NotificationCenter registrations made in onAttach.
        activity.unregisterReceiver(homeReceiver);
        unregisterDeviceListeners();
        super.onDestroy();
    }

    /**
     * Each server device is merged first, and then local devices absent from the server list are
     * deleted, so the local table ends up matching the server's set. The grid reloads only if the
     * view exists, and the user's device count becomes the list size.
     */
    ResultCallback deviceListCallback = new ResultCallback<ArrayList<Device>>() {
        public void onSuccess(ArrayList<Device> deviceList) {
            AppLog.logDebug(TAG, "getCompleteDevsInfoCallBack onSuccess devices.size()=" + deviceList.size());
            for (Device device : deviceList) {
                AppLog.logDebug(TAG, ">> " + device);
                DbHelper.mergeLocalDeviceWithServer(device, familyUuid);
            }
            DbHelper.delDeviceFromLocalWhichAlreadyNotExist(deviceList, familyUuid);
            if (deviceAdapter != null)
                deviceAdapter.reloadDevices();
            ScUserInfo sCUserInfo = DbHelper.getUserByAccount(Utils.getAccount(activity));
            if (sCUserInfo != null) {
                sCUserInfo.setDeviceNumber(deviceList.size());
                sCUserInfo.save();
            }

            refreshOnlineState();
        }

        public void onError(int errorCode, String errorMsg) {
            AppLog.logDebug(TAG, "getCompleteDevsInfoCallBack onFailure" + "errorCode=" + errorCode + ",errorMsg="
                    + errorMsg);
            refreshOnlineState();
        }
    };

    /**
     * A successful answer replaces the scene, updates the title and saves it, so onSelected and
     * the next onCreateView read the same value. Errors keep the current scene.
     */
    ResultCallback sceneCallback = new ResultCallback<Byte>() {
        public void onSuccess(Byte scene) {
            AppLog.logDebug(TAG, "getSceneCallBack onSuccess Scene=" + scene);
            currentScene = scene;
            refreshSceneTitle();
            Utils.saveScene(activity, scene);
        }

        public void onError(int errorCode, String errorMsg) {
            AppLog.logDebug(TAG, "getSceneCallBack onFailureerrorCode=" + errorCode + "," + "errorMsg=" + errorMsg);
        }
    };

    @Override
    public void onSelected() {
        // Re-reads the saved scene, because mHandler or sceneCallback may have changed it while
        // another tab was shown.
        currentScene = Utils.getScene(activity);
        refreshSceneTitle();
    }

    @Override
    public void refresh() {
        // Only devices are refetched; recipes, scene and gateway are not.
        getLastDeviceInfo();
    }

    private SuperSwipeRefreshLayout.OnPullRefreshListener noRightsRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

        @Override
        public void onRefresh() {
            // Resets the layout at once, since no scene change takes place.
            Toast.makeText(activity, R.string.subaccount_donot_have_right, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullReady(boolean readyToPull) {

        }
    };

    private SuperSwipeRefreshLayout.OnPullRefreshListener sceneRefreshListener = new SuperSwipeRefreshLayout.OnPullRefreshListener() {

        @Override
        public void onRefresh() {
            // Switches the header to its busy state and defers the scene change to mHandler, so
            // the header changes are made before the scene work runs in a later message.
            headerText.setText(R.string.scene_changing);
            headerArrow.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_CHANGE_SCENE);
        }

        @Override
        public void onPullDistance(int distance) {

        }

        @Override
        public void onPullReady(boolean readyToPull) {
            // Past the threshold the text says release to change and the arrow turns 180 degrees;
            // below it, the arrow returns to 0.
            headerText.setText(readyToPull ? R.string.scene_lose_to_change : R.string.scene_pull_to_change);
            headerArrow.setVisibility(View.VISIBLE);
            headerArrow.setRotation(readyToPull ? 180 : 0);
        }
    };

    /**
     * Message codes for mHandler. MSG_CHANGE_SCENE comes from a pull and cycles the scene;
     * MSG_CHANGE_SCENE_BY_CLICK sends the current scene without cycling it.
     */
    private final int MSG_CHANGE_SCENE = 200;
    private final int MSG_CHANGE_SCENE_BY_CLICK = 201;
    /**
     * Receives NotificationCenter messages, and the what codes 2, 3 and 4 are handled as labelled
     * in their log lines. It is a field initializer, so it already exists when onAttach registers
     * it.
     */
    private Handler mNotifiedHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppLog.logDebug(TAG, "mNotifiedHandler msg.what=" + msg.what);
            switch (msg.what) {
                case 3:
                    AppLog.logDebug(TAG, "mNotifiedHandler TIMELOG_ITEM_CHANGED");
                    break;
                case 2:
                    // Writes the new attributes to the database and refreshes the grid. It then
                    // rebroadcasts the device id under ACTION_DEVICE_STATE_CHANGED before running
                    // the gateway check.
                    DeviceAttributes devAttr = (DeviceAttributes) msg.obj;
                    AppLog.logDebug(TAG, "mNotifiedHandler DEVICE_STATE_CHANGED" + " devAttr=" + devAttr);
                    DbHelper.updateDeviceAttributes(devAttr);
                    if (deviceAdapter != null)
                        deviceAdapter.reloadDevices();
                    Intent intentDeviceStateChanged = new Intent(Utils.ACTION_DEVICE_STATE_CHANGED);
                    intentDeviceStateChanged.putExtra(Utils.EXTRA_DEVICE_ID, devAttr.getDeviceId());
                    activity.sendBroadcast(intentDeviceStateChanged);
                    // 判断是否是网关的设备状态更新，如果是则需要判断是否升级
                    checkGatewayOnline(devAttr);
                    break;
                case 4:
                    // Only the unread count is logged here; MainActivity is told to update its
                    // time-log number.
                    TimeLogs logs = (TimeLogs) msg.obj;
                    AppLog.logDebug(TAG, "mNotifiedHandler TIMELOG_NUMBER_CHANGED" + " unReadLogNumber=" + logs.getCount());
                    ((MainActivity) activity).updateTimeLogNumber();
                    break;
                default:
                    AppLog.logDebug(TAG, "mNotifiedHandler Other msg.what=" + msg.what);
                    break;
            }
        }
    };

    class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new-device action refetches from the server, while the reload action only
            // reloads the adapter without a server query.
            String action = intent.getAction();
            if (action.equals(Utils.ACTION_NEW_DEVICE_ADDED)) {
                AppLog.logDebug(TAG, "NewDeviceAddedReceiver onReceive action=" + action);
                getLastDeviceInfo();
            } else if (action.equals(Utils.ACTION_REFRESH_RECIPES)) {
                AppLog.logDebug(TAG, "broadcastRefreshRecipes onReceive action=" + action);
                getLastRecipes();
            } else if (action.equals(Utils.ACTION_RELOAD_DEVICES)) {
                if (deviceAdapter != null)
                    deviceAdapter.reloadDevices();
            }
        }

    }

    /**
     * Runs scene changes; the no-argument Handler is bound to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppLog.logDebug(TAG, "mHandler msg.what=" + msg.what);
            switch (msg.what) {
                // Cycles the scene, sends it to the SDK, retitles and saves it, then closes the
                // pull header. Every later step uses the updated currentScene, so switchScene must
                // come first.
                case MSG_CHANGE_SCENE:
                    switchScene();
                    AppLog.logDebug(TAG, "mHandler MSG_CHANGE_SCENE" + " mCurrentScene=" + currentScene);
                    sceneService.setCurrentScene(currentScene);
                    refreshSceneTitle();
                    Utils.saveScene(activity, currentScene);
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    break;
                case MSG_CHANGE_SCENE_BY_CLICK:
                    AppLog.logDebug(TAG, "mHandler MSG_CHANGE_SCENE_BY_CLICK" + " mCurrentScene=" + currentScene);
                    sceneService.setCurrentScene(currentScene);
                    refreshSceneTitle();
                    Utils.saveScene(activity, currentScene);
                    break;
                default:
                    AppLog.logDebug(TAG, "mHandler Other msg.what=" + msg.what);
                    break;
            }
        }
    };

}
