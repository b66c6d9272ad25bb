/*
 * Hosts the add tab: main accounts can open screens that add devices, family members and recipes.
 * It also has direct controls to start and stop device discovery on the current gateway, delete a
 * device or the gateway's family by ID, and create a fixed timer recipe. Gateway and recipe work
 * goes through the DeviceManager and RecipeManager instances obtained in onAttach. Discovery
 * results arrive on mNotifiedHandler, which is registered only between the start and stop buttons.
 * Each device it receives is shown on screen and merged into local data under deviceOwner.
 */
package com.obvetec.app.mainphase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.Device;
import app.manager.DeviceManager;
import app.manager.NotificationCenter;
import app.manager.RecipeManager;
import app.packet.Timer2;
import app.recipe.Recipe;
import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.AddDeviceListActivity;
import com.obvetec.app.mainphase.add.AddFamilyMemberActivity;
import com.obvetec.app.mainphase.add.AddRecipeActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class AddFragment extends Fragment implements View.OnClickListener, MainActivity.SelectionListener {
    private View rootView;
    private final String LOG_TAG = "AddFragment";
    DeviceManager gatewayController;
    RecipeManager commandSender;
    Context context;

    LinearLayout llAddNewDevice, llAddFamily, llAddRecipe;

    Button btStartAddDevice, btStopAddDevice;
    Button btDeleteByID, btDeleteGateway, btAddTimerRecipe;
    EditText et0xFFDID;
    TextView tvNewDeviceInfo;

    /**
     * Gateway UUID read once at attach and used as owner when merging found devices, whereas the
     * click handlers re-read the gateway UUID on every press.
     */
    String deviceOwner;

    /**
     * Runs before onCreateView, so context and both managers are set before any listener can fire.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        gatewayController = DeviceManager.getInstance(activity);
        commandSender = RecipeManager.getInstance(activity);
        deviceOwner = Utils.getGatewayUUID(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across view re-creation, so a later call returns it with
        // listeners and visibility already set instead of inflating again.
        if (null != rootView)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_main2_add, null);
        // find views
        llAddNewDevice = (LinearLayout)rootView.findViewById(R.id.llAddNewDevice);
        llAddNewDevice.setOnClickListener(this);
        btStartAddDevice = (Button)rootView.findViewById(R.id.btStartAddDevice);
        btStartAddDevice.setOnClickListener(this);
        btStopAddDevice = (Button)rootView.findViewById(R.id.btStopAddDevice);
        btStopAddDevice.setOnClickListener(this);
        tvNewDeviceInfo = (TextView)rootView.findViewById(R.id.tvNewDeviceInfo);
        et0xFFDID = (EditText)rootView.findViewById(R.id.etDeviceID);
        btDeleteByID = (Button)rootView.findViewById(R.id.btDeleteDevByID);
        btDeleteByID.setOnClickListener(this);
        btDeleteGateway = (Button)rootView.findViewById(R.id.btDeleteGateWay);
        btDeleteGateway.setOnClickListener(this);
        btAddTimerRecipe = (Button)rootView.findViewById(R.id.btAddtimer);
        btAddTimerRecipe.setOnClickListener(this);

        llAddFamily = (LinearLayout)rootView.findViewById(R.id.llAddFamily);
        llAddFamily.setOnClickListener(this);
        llAddRecipe = (LinearLayout)rootView.findViewById(R.id.llAddRecipe);
        llAddRecipe.setOnClickListener(this);

        View subAccountLayout = rootView.findViewById(R.id.add_fragment_subaccount);
        View mainAccountLayout = rootView.findViewById(R.id.add_fragment_mainaccount);
        // Only one of the two account layouts is visible. onClick repeats the sub-account check,
        // so the add entries refuse sub-accounts either way.
        if(Utils.isSubAccount(context)){
            subAccountLayout.setVisibility(View.VISIBLE);
            mainAccountLayout.setVisibility(View.GONE);
        }
        else {
            mainAccountLayout.setVisibility(View.VISIBLE);
            subAccountLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.btStartAddDevice:
               // The handler is registered before discovery is enabled, so a device reported at
               // once is not missed. The stop case undoes both steps in reverse order.
               NotificationCenter.getInstance(context).addDeviceListener(mNotifiedHandler);
               gatewayController.enableAlarm(Utils.getGatewayUUID(context));
               break;
           case R.id.btStopAddDevice:
               gatewayController.disableAlarm(Utils.getGatewayUUID(context));
               NotificationCenter.getInstance(context).removeDeviceListener(mNotifiedHandler);
               break;
           case R.id.btDeleteDevByID:
               // The field's text is passed on as the UUID without any check, so an empty field
               // sends an empty string. The same field supplies the action device in
               // createTimerRecipe.
               String device0xFFDID = et0xFFDID.getText().toString();
               gatewayController.deleteDeviceByUUID(device0xFFDID, null);
               break;
           case R.id.btDeleteGateWay:
               // Deletes the family bound to the current gateway, passing no result callback.
               gatewayController.delFamilyByGatewayUUID(Utils.getGatewayUUID(context), null);
               break;
           case R.id.btAddtimer:
               createTimerRecipe();
               break;
           case R.id.llAddFamily:
               // All three add entries share this check: a sub-account gets a toast, and a main
               // account gets the matching add screen.
               if(Utils.isSubAccount(context)){
                   Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right, Toast.LENGTH_LONG).show();
               }
               else {
                   Intent intent1 = new Intent(context, AddFamilyMemberActivity.class);
                   startActivity(intent1);
               }
               break;
           case R.id.llAddNewDevice:
               if(Utils.isSubAccount(context)){
                   Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right, Toast.LENGTH_LONG).show();
               }
               else {
                   Intent intent2 = new Intent(context, AddDeviceListActivity.class);
                   startActivity(intent2);
               }
               break;
           case R.id.llAddRecipe:
               if(Utils.isSubAccount(context)){
                   Toast.makeText(v.getContext(), R.string.subaccount_donot_have_right, Toast.LENGTH_LONG).show();
               }
               else {
                   Intent intent3 = new Intent(context, AddRecipeActivity.class);
                   startActivity(intent3);
               }
               break;
           default:
               break;
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.logDebug(LOG_TAG, "onDestroy");
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. On the main thread, that lets handleMessage update
     * tvNewDeviceInfo directly.
     */
    private Handler mNotifiedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLog.logDebug(LOG_TAG, "mNotifiedHandler msg.what=" + msg.what);

            // 1: a new device was found
            if (msg.what == 1) {
                AppLog.logDebug(LOG_TAG, "mNotifiedHandler DEVICE_FOUND");

                Device device = (Device) msg.obj;

                AppLog.logDebug(LOG_TAG, "DEVICE ID:" + device.getDeviceId());
                AppLog.logDebug(LOG_TAG, "DEVICE NAME:" + device.getDeviceName());

                tvNewDeviceInfo.setText(device.toString());

                // The owner passed here is the gateway UUID captured in onAttach, not a fresh
                // read.
                DbHelper.mergeLocalDeviceWithServer(device, deviceOwner);
            }
        }
    };

    /**
     * The trigger is the current gateway and the action device is whatever ID is typed in
     * et0xFFDID. The trigger content comes from buildTimerContent and the action content is empty.
     * The recipe is sent for the gateway with no callback.
     */
    private void createTimerRecipe(){
        String deviceUUID = Utils.getGatewayUUID(context);
        Recipe commandRequest = new Recipe();

        // Apart from the two UUIDs, every field is a fixed constant, so each press builds the same
        // recipe except for the typed action device.
        commandRequest.setRecipeId(0);
        commandRequest.setStatus(1);
        commandRequest.setTriggerDeviceUUID(deviceUUID);
        commandRequest.setActionDeviceUUID(et0xFFDID.getText().toString());
        commandRequest.setTriggerType(0xE00A);
        commandRequest.setActionType(0x8105);

        String timerOption = buildTimerContent();
        commandRequest.setTriggerContent(timerOption);

        commandRequest.setActionContent("");

        commandRequest.setDefaultFlag(0);
        commandRequest.setRecommandRecipeID("");
        // The family field takes the same gateway UUID as the trigger device.
        commandRequest.setFamily(deviceUUID);
        commandRequest.setScene((byte)0x07);
        Timer2 timerHeader = new Timer2(1, 2, (byte)0x00);
        commandRequest.setTimer(timerHeader);

        commandSender.createRecipe(deviceUUID, commandRequest, null);

    }

    // start, stop and week values joined by commas
    private String buildTimerContent(){
        String timerOption = "";
        int startTime = 0xE808;
        // String.valueOf writes the ints in decimal, so the result is "59400,59700,127": 0xE808 is
        // 59400, 0xE934 is 59700 and byte 0x7F is 127.
        timerOption += String.valueOf(startTime);
        timerOption += ",";
        int stopTime = 0xE934;
        timerOption += String.valueOf(stopTime);
        timerOption += ",";
        // 0x7F is the largest positive byte; a larger value would be stored negative and print
        // with a minus sign.
        byte week = 0x7F;
        timerOption += String.valueOf(week);

        return timerOption;
    }

    /**
     * Selecting this tab triggers nothing here.
     */
    @Override
    public void onSelected() {

    }
}
