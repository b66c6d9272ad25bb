/*
 * Shows the signed-in user's name, device, family and recipe counts, and lets the user pick one of
 * three home scenes. The layout is inflated once and cached, and its views are wired in initViews.
 * The scene buttons are drawn from the scene stored through Utils. A scene button click redraws
 * the buttons, then saves the scene to both the SDK and local storage. The user info is reloaded
 * when the host activity reports this page as selected through onSelected, or when a user-info
 * broadcast arrives. The receiver that takes that broadcast is registered in onAttach and
 * unregistered in onDestroy.
 */
package com.obvetec.app.mainphase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.SDKManager;
import app.manager.UserManager;

import com.readystatesoftware.viewbadger.BadgeView;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.entity.SceneType;
import com.obvetec.app.mainphase.me.FamilyMemberListActivity;
import com.obvetec.app.mainphase.me.HelpActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class MineFragment extends Fragment implements View.OnClickListener, MainActivity.SelectionListener {


    /**
     * Taken from getActivity() in onAttach. It is the context for every Utils and DbHelper lookup,
     * and for both registering and unregistering the receiver, so the two calls use the same
     * Context.
     */
    Activity activity;
    UserManager manager;
    /**
     * Read once on attach. It scopes the device and recipe counts in refreshUserInfo.
     */
    String userId;

    TextView awayButton;
    TextView homeButton;
    TextView sleepButton;
    RelativeLayout familyListLayout;
    RelativeLayout helpLayout;
    RelativeLayout setupLayout;

    BadgeView newAppBadge;

    TextView userNameView;
    TextView deviceNumView;
    TextView familyNumView;
    TextView recipeNumView;

    /**
     * Cached so that onCreateView returns the same view tree on later calls instead of inflating
     * again.
     */
    private View rootView;
    private IntentFilter intentFilter;
    private UserInfoUpdateReceiver receiver;

    /**
     * The receiver is registered here rather than in onCreateView, so it stays registered while
     * the view is rebuilt and is released only in onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.manager = UserManager.getInstance(this.activity);
        userId = Utils.getUserId(this.activity);
        //注册Receiver
        registerUserInfoReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a cached view, initViews and the first updateSceneButtons are skipped, so the
        // buttons, listeners and sub-account restrictions from the first inflation are kept.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_main4_me, null);
        initViews(rootView);
        updateSceneButtons(getScene());

        return rootView;
    }


    /**
     * Looks up the local user record by the stored account. If no record is found, every label
     * keeps its current text.
     */
    private void refreshUserInfo() {
        ScUserInfo user = DbHelper.getUserByAccount(Utils.getAccount(activity));
        if (user != null) {
            // Picks the displayed name. A null nickname shows the literal text "null". An empty
            // nickname falls back by login type: 1 shows the email and 2 shows the mobile number.
            // Any other type leaves the previous text.
            if(user.getNickname() == null){
                userNameView.setText("null");
            }else if (user.getNickname().isEmpty() ) {
                if (user.getLoginType() == 1) {
                    userNameView.setText(user.getEmail());
                } else if (user.getLoginType() == 2){
                    userNameView.setText(user.getMobile());
                }
            } else {
                userNameView.setText(user.getNickname());
            }
            // The device and recipe counts are computed from the local database for userId. The
            // family count is read from the stored user record, which AddFamilyMemberActivity
            // updates after a member is added.
            deviceNumView.setText(String.valueOf(DbHelper.countDevices(userId)));
            familyNumView.setText(String.valueOf(user.getFamilyNumber()));
            recipeNumView.setText(String.valueOf(DbHelper.countRecipes(userId)));


        }

    }

    private void initViews(View view) {
        awayButton = (TextView) view.findViewById(R.id.tvAwayButton);
        awayButton.setOnClickListener(this);
        homeButton = (TextView) view.findViewById(R.id.tvAtHomeButton);
        homeButton.setOnClickListener(this);
        sleepButton = (TextView) view.findViewById(R.id.tvAtSleepButton);
        sleepButton.setOnClickListener(this);
        familyListLayout = (RelativeLayout) view.findViewById(R.id.rlMineFamilyList);
        familyListLayout.setOnClickListener(this);
        helpLayout = (RelativeLayout) view.findViewById(R.id.rlMineHelp);
        helpLayout.setOnClickListener(this);
        newAppBadge = (BadgeView) view.findViewById(R.id.bvMineNewApp);
        setupLayout = (RelativeLayout) view.findViewById(R.id.rlMineSetup);
        setupLayout.setOnClickListener(this);

        userNameView = (TextView) view.findViewById(R.id.tvUserName);
        deviceNumView = (TextView) view.findViewById(R.id.tvDeviceNum);
        familyNumView = (TextView) view.findViewById(R.id.tvFamilyNum);
        recipeNumView = (TextView) view.findViewById(R.id.tvRecipeNum);

        // Sub-accounts get no family section and no active scene buttons. onClick still checks the
        // account type before any scene change.
        if(Utils.isSubAccount(activity)){
            view.findViewById(R.id.family_member_label).setVisibility(View.GONE);
            view.findViewById(R.id.mine_fragment_first_divider).setVisibility(View.GONE);
            familyNumView.setVisibility(View.GONE);
            familyListLayout.setVisibility(View.GONE);
            awayButton.setEnabled(false);
            homeButton.setEnabled(false);
            sleepButton.setEnabled(false);
        }
    }

    private void updateNewAppBadge() {
        // The activity null check comes first because this can run from page selection. When a
        // newer app version is reported, a() is called on the badge; otherwise b() is.
        if(activity!=null && Utils.hasNewAppVersion(activity)){
            newAppBadge.a();
        }else{
            newAppBadge.b();
        }
    }


    private byte getScene() {
        return Utils.getScene(activity);
    }

    /**
     * The SDK is told first, then the scene is persisted locally. Because of this, getScene
     * returns the new value on the next page selection.
     */
    private void saveScene(byte scene) {
        SDKManager.getInstance(activity).setCurrentScene(scene);
        Utils.saveScene(activity, scene);
    }


    /**
     * Refreshes all dynamic parts of the page in one call: the scene buttons, the user info and
     * the badge.
     */
    public void updateSceneOnPageSelected(byte scene) {
        AppLog.logDebug("MineFragment", "updateUIWhenSelectedByViewPager scene=" + scene);
        updateSceneButtons(scene);
        refreshUserInfo();
        updateNewAppBadge();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // All three scene buttons follow the same rule. A sub-account gets a toast and no
            // change. Otherwise the buttons are redrawn at once, then the scene is saved.
            case R.id.tvAwayButton:
                if(Utils.isSubAccount(activity)){
                    Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right,Toast.LENGTH_LONG).show();
                }else{
                    updateSceneButtons(SceneType.AWAY);
                    saveScene(SceneType.AWAY);
                }

                break;
            case R.id.tvAtHomeButton:
                if(Utils.isSubAccount(activity)){
                    Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right,Toast.LENGTH_LONG).show();
                }else{
                    updateSceneButtons(SceneType.ATHOME);
                    saveScene(SceneType.ATHOME);
                }
                break;
            case R.id.tvAtSleepButton:
                if(Utils.isSubAccount(activity)){
                    Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right,Toast.LENGTH_LONG).show();
                }else{
                    updateSceneButtons(SceneType.SLEEP);
                    saveScene(SceneType.SLEEP);
                }
                break;
            case R.id.rlMineHelp:
                startActivity(new Intent(activity, HelpActivity.class));
                break;
            case R.id.rlMineFamilyList:
                startActivity(new Intent(activity, FamilyMemberListActivity.class));
                break;
            case R.id.rlMineSetup:
                ((MainActivity) activity).openProfileSetup();
                break;
        }
    }

    // scene: 1 = at home, 2 = away, 4 = asleep
    private void updateSceneButtons(byte scene) {
        // Every case sets all three texts to white; only the backgrounds differ. For example,
        // SceneType.SLEEP gives the sleep button selected_bg and both home and away select_bg_low.
        // A value that matches no case leaves the buttons as they were.
        switch (scene) {
            case SceneType.AWAY:
                awayButton
                        .setTextColor(getResources().getColor(R.color.white));
                awayButton.setBackgroundResource(R.drawable.selected_bg);
                homeButton.setTextColor(getResources().getColor(
                        R.color.white));
                homeButton.setBackgroundResource(R.drawable.select_bg_low);
                sleepButton.setTextColor(getResources().getColor(
                        R.color.white));
                sleepButton.setBackgroundResource(R.drawable.select_bg_low);
                break;
            case SceneType.ATHOME:
                homeButton
                        .setTextColor(getResources().getColor(R.color.white));
                homeButton.setBackgroundResource(R.drawable.selected_bg);

                sleepButton.setTextColor(getResources().getColor(
                        R.color.white));
                sleepButton.setBackgroundResource(R.drawable.select_bg_low);

                awayButton.setTextColor(getResources().getColor(
                        R.color.white));
                awayButton.setBackgroundResource(R.drawable.select_bg_low);
                break;
            case SceneType.SLEEP:
                sleepButton.setTextColor(getResources().getColor(
                        R.color.white));
                sleepButton.setBackgroundResource(R.drawable.selected_bg);

                homeButton.setTextColor(getResources().getColor(R.color.white));
                homeButton.setBackgroundResource(R.drawable.select_bg_low);

                awayButton.setTextColor(getResources().getColor(R.color.white));
                awayButton.setBackgroundResource(R.drawable.select_bg_low);
                break;
            default:
                break;
        }

    }


    private void registerUserInfoReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Utils.ACTION_USER_INFO_UPDATE);
        // Kept in a field so that onDestroy unregisters the same instance that was registered
        // here.
        receiver = new UserInfoUpdateReceiver();
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug("MineFragment", "onDestroy");
        // Balances the registration made in onAttach. Without it, the receiver would stay bound to
        // the activity after this fragment is destroyed.
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSelected() {
        // Reads the persisted scene, so a change saved elsewhere is shown when this page comes
        // into view.
        updateSceneOnPageSelected(getScene());
    }

    //用户信息更新receiver
    class UserInfoUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebug("MineFragment", "UserInfoUpdateReceiver onReceive action=" + intent.getAction());
            refreshUserInfo();
        }
    }
}
