/*
 * Builds a new recipe that pairs one trigger with one action, either picked by the user or
 * prefilled from a RecommendedRecipe passed in the intent. The trigger and action pickers are
 * started with request codes 1 and 2, and onActivityResult copies the returned type, device UUID
 * and content into the shared recipe field and updates the matching label and icon. The
 * ifConditionSet and thenConditionSet flags gate the scene checkboxes and save button, which
 * appear only once both are true. Saving fills the remaining recipe fields, rejects duplicates and
 * trigger conflicts found in the local database, then sends the recipe through RecipeManager and
 * merges the returned recipe locally.
 */
package com.obvetec.app.mainphase.add.recipe;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.devicetype.EventMessages;
import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.packet.Timer2;
import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.add.recipe.condition.RelationConditionSelectionActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.NoDevicePopupFragment;
import com.obvetec.scsdk.util.AppLog;

import java.util.List;

public class CreateRecipeActivity extends ScBaseActivityWithPopupAcb implements NoDevicePopupFragment.PopupActionListener {
    /**
     * Set once a trigger is chosen or prefilled; together with thenConditionSet it decides whether
     * updateSceneVisibility reveals the save controls.
     */
    private boolean ifConditionSet = false;
    private boolean thenConditionSet = false;
    private TextView ifTextView;
    private TextView thenTextView;
    /**
     * The recipe being assembled, created fresh in onCreate and then filled piece by piece by
     * onActivityResult, showRecommendedDevices and onClickSaveCondition before it is sent.
     */
    private Recipe recipe;
    private int relationId;
    private TextView ifDeviceNameView;
    private TextView thenDeviceNameView;
    private Button saveButton;
    private ImageButton addIfButton;
    private ImageButton addThenButton;
    LinearLayout sceneSelectLayout;

    CheckBox atHomeCheckBox;
    CheckBox awayCheckBox;
    CheckBox sleepCheckBox;

    String userId;

    RecipeManager recipeManager;
    /**
     * Non-null only when the caller passed a RecommendedRecipe extra; it switches the "from" code
     * sent to the picker and makes onCreate prefill the recipe.
     */
    RecommendedRecipe recommendedRecipe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logDebug("CreateRecipeActivity", "onCreate");
        setContentView(R.layout.activity_create_recipe);
        setHomeUpEnabled(true);
        setTitleResource(R.string.createRecipe);
        Intent intent = getIntent();
        // -255 is the value used when the RelationID extra is absent.
        relationId =intent.getIntExtra("RelationID", -255);
        recommendedRecipe = (RecommendedRecipe) intent.getSerializableExtra("RecommendedRecipe");

        initViews();
        recipeManager = RecipeManager.getInstance(this);

        userId = Utils.getUserId(this);

        // The recipe must exist before loadRelationData runs, because showRecommendedDevices
        // writes straight into it.
        recipe = new Recipe();

        // Prefilling relies on userId, set just above, to query the family's devices.
        if(recommendedRecipe!= null) {
            loadRelationData();
        }



    }

    private void initViews(){
        ifTextView = (TextView)findViewById(R.id.TVCreateRelationIfText);
        thenTextView = (TextView)findViewById(R.id.TVCreateRelationThenText);
        ifDeviceNameView = (TextView)findViewById(R.id.TVCreateRelationIfDevName);
        thenDeviceNameView = (TextView)findViewById(R.id.TVCreateRelationThenDevName);

        saveButton = (Button)findViewById(R.id.btCreateRelationOnSaveNew);
        addIfButton = (ImageButton) findViewById(R.id.addif);
        addThenButton = (ImageButton) findViewById(R.id.addthen);
        sceneSelectLayout = (LinearLayout) findViewById(R.id.llSceneSelect);
        awayCheckBox = (CheckBox) findViewById(R.id.cbAway);
        atHomeCheckBox = (CheckBox) findViewById(R.id.cbAtHome);
        sleepCheckBox = (CheckBox) findViewById(R.id.cbSleep);


    }

    /**
     * Starts the trigger picker with request code 1, sending "from" as 3 in the recommended flow
     * and 1 otherwise, plus the trigger content and type currently held by the recipe.
     */
    public void onClickAddIfCondition(View v) {
        Intent i = new Intent(CreateRecipeActivity.this, RelationConditionSelectionActivity.class);

        if(recommendedRecipe != null) {
            i.putExtra("from", 3);
        }else{
            i.putExtra("from", 1);
        }
        i.putExtra("TriggerContent", recipe.getTriggerContent());
        i.putExtra("TriggerType", recipe.getTriggerType());
        AppLog.logDebug("CreateRecipeActivity","onClickAddIfCondition TriggerContent="+recipe.getTriggerContent()+",TriggerType="+recipe.getTriggerType());
        startActivityForResult(i, 1);
    }

    /**
     * Starts the action picker with request code 2, sending "from" as 4 in the recommended flow
     * and 2 otherwise, plus the current action type.
     */
    public void onClickAddThenCondition(View v) {
        Intent i = new Intent(CreateRecipeActivity.this, RelationConditionSelectionActivity.class);
        if(recommendedRecipe != null){
            i.putExtra("from", 4);
        }else{
            i.putExtra("from", 2);
        }
        i.putExtra("ActionType", recipe.getActionType());
        AppLog.logDebug("CreateRecipeActivity","onClickAddThenCondition actionType="+recipe.getActionType());
        startActivityForResult(i, 2);
    }

    /**
     * Used by save to block a recipe the local database already reports as existing.
     */
    private boolean hasExistingRecipe() {
        return DbHelper.hasRecipe(recipe);
    }

    /**
     * Repeated rapid taps are ignored. Fixed values are written first (status 1, recipe id 0,
     * default flag 0, family set to userId, an all-zero timer) and then the scene bits, so both
     * local checks receive the fully filled recipe.
     */
    public void onClickSaveCondition(View v) {
        if (Utils.isRepeatedClick()) return;
        recipe.setStatus(1);
        recipe.setRecipeId(0);
        recipe.setDefaultFlag(0);
        recipe.setFamily(userId);
        recipe.setTimer(new Timer2(0, 0, (byte) 0));
        byte mode = getModeFlags();
        recipe.setScene(mode);
        if (hasExistingRecipe()) {
            Toast.makeText(this, R.string.RelationAlreadyExist, Toast.LENGTH_LONG).show();
            return;
        }

        // A second local check by trigger; either failed check stops the save with a toast and
        // leaves the activity open.
        boolean conflicts = DbHelper.hasRecipeByTrigger(recipe);
        if (conflicts) {
            Toast.makeText(this, R.string.conflicting_recipe_exists, Toast.LENGTH_LONG).show();
            return;
        }

        // On success the recipe returned by the server (which shadows the field) is merged into
        // the local database and the activity closes; on error a short toast shows the code and
        // message and the activity stays open for another attempt.
        recipeManager.createRecipe(userId, recipe, new ResultCallback<Recipe>() {
            @Override
            public void onSuccess(Recipe recipe) {
                DbHelper.mergeRecipeToLocalDB(recipe, userId);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(CreateRecipeActivity.this, "CreateRecipe errorCoe=" + errorCode + ",errorMsg=" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Scene bit flags: 1 = at home, 2 = away, 4 = sleep
    private byte getModeFlags() {
        // Example: at home and sleep checked gives 1 | 4 = 5; nothing checked gives 0.
        byte mode = 0;
        if (atHomeCheckBox.isChecked()) {
            mode = (byte) (mode | 1);
        }
        if (awayCheckBox.isChecked()) {
            mode = (byte) (mode | 2);
        }
        if (sleepCheckBox.isChecked()) {
            mode = (byte) (mode | 4);
        }
        return mode;
    }

    /**
     * This only ever shows the controls; nothing hides them again, so once both halves are set
     * they stay visible.
     */
    private void updateSceneVisibility() {
        if (ifConditionSet && thenConditionSet) {
            sceneSelectLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the recipe and the views unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                // The trigger type falls back to 0 when the picker returns no "type" extra.
                recipe.setTriggerType(data.getIntExtra("type", 0));
                recipe.setTriggerDeviceUUID(data.getStringExtra("deviceUUID"));
                recipe.setTriggerContent(data.getStringExtra("content"));

                String ifText = EventMessages.describeEvent(recipe.getTriggerType(), CreateRecipeActivity.this);
                // For measurement triggers the entered value is appended to the description,
                // followed by a unit label picked by type: 263 gets the minutes string, 1281 and
                // 1282 the percent string, all others the degree string.
                if (EventMessages.isMeasurementEvent(recipe.getTriggerType())) {
                    ifText += " " + recipe.getTriggerContent();
                    if (recipe.getTriggerType() == 263) {
                        // For type 263 the label keeps the entered number while the stored content
                        // is scaled by 60, e.g. picker content "5" is displayed as 5 but stored as
                        // "300"; showRecommendedDevices divides by 60 to display it again.
                        recipe.setTriggerContent(String.valueOf(Integer.valueOf(data.getStringExtra("content"))*60));
                        ifText += " " + getString(R.string.relationTriggerMins);
                    } else if(recipe.getTriggerType() == 1282 || recipe.getTriggerType() == 1281){
                        ifText += " " + getString(R.string.relationPercent);
                    }else {
                        ifText += " " + getString(R.string.relationTriggerDegree);
                    }
                }
                addIfButton.setImageResource(EventMessages.recipeIcon(EventMessages.typeOf(recipe.getTriggerType()), 1));
                ifTextView.setText(ifText);
                // These trigger types come from the phone itself rather than a device
                if(recipe.getTriggerType() == 57608 || recipe.getTriggerType() == 57609){
                    ifDeviceNameView.setText("Mobile");
                    // Here the user id replaces the device UUID, so no device lookup is made.
                    recipe.setTriggerDeviceUUID(Utils.getUserId(this));
                }else {
                    // Any other trigger takes its name from the local device record matching the
                    // UUID returned by the picker.
                    ifDeviceNameView.setText(DbHelper.getDeviceById(recipe.getTriggerDeviceUUID()).getDeviceName());
                }

                ifConditionSet = true;
                updateSceneVisibility();
                break;
            }
            case 2: {
                recipe.setActionType(data.getIntExtra("type", 0));
                // Action type 57611 carries no device: its UUID becomes an empty string and the
                // device name is hidden, while every other type shows the chosen device's name.
                if (recipe.getActionType() == 57611) {
                    recipe.setActionDeviceUUID("");
                    thenDeviceNameView.setVisibility(View.GONE);
                } else {
                    recipe.setActionDeviceUUID(data.getStringExtra("deviceUUID"));
                    thenDeviceNameView.setVisibility(View.VISIBLE);
                    thenDeviceNameView.setText(DbHelper.getDeviceById(recipe.getActionDeviceUUID()).getDeviceName());
                }
                recipe.setActionContent(data.getStringExtra("content"));

                String thenText = EventMessages.describeCommand(recipe.getActionType(), CreateRecipeActivity.this);
                addThenButton.setImageResource(EventMessages.recipeIcon(EventMessages.typeOf(recipe.getActionType()), 2));
                thenTextView.setText(thenText);
                thenConditionSet = true;
                updateSceneVisibility();
                break;
            }
        }
    }


    /**
     * Looks up the family's devices whose type matches the recommended trigger and action. With
     * exactly one trigger device and either one action device or action type 57611, everything is
     * filled and both add buttons are disabled so the pairing cannot be changed. With no trigger
     * device, or no action device for a type other than 57611, the no-device popup appears.
     * Otherwise, e.g. one trigger device and three action devices, the known parts are prefilled,
     * a toast asks the user to choose, and the buttons stay enabled.
     */
    private void loadRelationData() {
        int tri = recommendedRecipe.getTriggerType();
        int act = recommendedRecipe.getActionType();
        AppLog.logDebug("CreateRecipeActivity", "loadRelationData triggerType=" + tri + ",actionType=" + act);
        List<ScDevice> trigger = DbHelper.getDevicesByTypeAndFamily(EventMessages.typeOf(tri), userId);
        List<ScDevice> action = DbHelper.getDevicesByTypeAndFamily(EventMessages.typeOf(act), userId);
        AppLog.logDebug("CreateRecipeActivity", "loadRelationData triggerDevices.size()=" + trigger.size() + ",actionDevices.size()=" + action.size());
        if ((trigger.size() == 1 && action.size() == 1) || (trigger.size() == 1 && act == 57611)) {
            showRecommendedDevices(trigger, action);
            ifConditionSet = true;
            thenConditionSet = true;
            addIfButton.setEnabled(false);
            addThenButton.setEnabled(false);
            updateSceneVisibility();
        } else if (trigger.size() == 0 || (action.size() == 0 && act != 57611)) {
            // This tag is the one dismissNoSuchTypePopup looks up.
            new NoDevicePopupFragment().show(getFragmentManager(), "NoSuchTypeDevicePopup");
        } else if (trigger.size() > 1 || action.size() > 1) {
            showRecommendedDevices(trigger, action);
            Toast.makeText(this, R.string.RelationOneMoreDevice, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Copies the recommended types and any non-null contents into the recipe and updates the
     * labels. Device UUID and device name are set only for a list holding exactly one device, and
     * only then is the matching flag set, so with several candidates the user must still pick
     * through the add button.
     */
    private void showRecommendedDevices(List<ScDevice> trigger, List<ScDevice> action) {
        int tri = recommendedRecipe.getTriggerType();
        int act = recommendedRecipe.getActionType();
        recipe.setTriggerType(tri);
        if (trigger.size() == 1) {
            recipe.setTriggerDeviceUUID(trigger.get(0).getDeviceId());
            ifConditionSet = true;
        }
        if (recommendedRecipe.getTriggerContent() != null) {
            recipe.setTriggerContent(recommendedRecipe.getTriggerContent());
        }

        if (trigger.size() == 1) {
            ifDeviceNameView.setText(trigger.get(0).getDeviceName());
        }
        addIfButton.setImageResource(EventMessages.recipeIcon(EventMessages.typeOf(recommendedRecipe.getTriggerType()), 1));
        String ifText = EventMessages.describeEvent(recommendedRecipe.getTriggerType(), this);
        if (EventMessages.isMeasurementEvent(recommendedRecipe.getTriggerType())) {
            if (recommendedRecipe.getTriggerType() == 263) {
                // Recommended content for type 263 is held in the scaled form and divided by 60
                // for display, e.g. "300" shows as 5; integer division truncates, so "90" shows as
                // 1.
                ifText += " " + String.valueOf(Integer.valueOf(recommendedRecipe.getTriggerContent())/60);
                ifText += " " + getString(R.string.relationTriggerMins);
            } else if(recommendedRecipe.getTriggerType() == 1282 || recommendedRecipe.getTriggerType() == 1281){
                ifText += " " + recommendedRecipe.getTriggerContent();
                ifText += " " + getString(R.string.relationPercent);
            }else {
                ifText += " " + recommendedRecipe.getTriggerContent();
                ifText += " " + getString(R.string.relationTriggerDegree);
            }
        }
        ifTextView.setText(ifText);
        recipe.setActionType(act);
        // Type 57611 gets an empty UUID and the message label in place of a device name, and
        // counts as set without any device.
        if (recipe.getActionType() == 57611) {
            recipe.setActionDeviceUUID("");
            thenDeviceNameView.setText(R.string.message);
            thenConditionSet = true;
        } else if (action.size() == 1) {
            recipe.setActionDeviceUUID(action.get(0).getDeviceId());
            thenDeviceNameView.setText(action.get(0).getDeviceName());
            thenConditionSet = true;
        }
        if (recommendedRecipe.getActionContent() != null) {
            recipe.setActionContent(recommendedRecipe.getActionContent());
        }
        String thenText = EventMessages.describeCommand(recommendedRecipe.getActionType(), this);
        addThenButton.setImageResource(EventMessages.recipeIcon(EventMessages.typeOf(recommendedRecipe.getActionType()), 2));
        thenTextView.setText(thenText);

    }

    /**
     * Called from the no-device popup: it closes the popup, opens a fixed web page through
     * ACTION_VIEW and finishes, since the recipe cannot be completed here.
     */
    @Override
    public void onNext2() {
        dismissNoSuchTypePopup();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://item.m.jd.com/ware/view.action?wareId=1285408&region="));
        startActivity(i);
        finish();
    }

    /**
     * Closing the popup also leaves the activity, because no matching device exists to build the
     * recipe.
     */
    @Override
    public void onCancel() {
        dismissNoSuchTypePopup();
        finish();
    }

    /**
     * Finds the popup by the tag used in loadRelationData and does nothing when it is not showing;
     * dismissAllowingStateLoss lets the dismissal go through even after the activity state has
     * been saved.
     */
    public void dismissNoSuchTypePopup() {
        Fragment popup = getFragmentManager().findFragmentByTag("NoSuchTypeDevicePopup");
        if (popup != null) {
            ((DialogFragment) popup).dismissAllowingStateLoss();
        }
    }

}
