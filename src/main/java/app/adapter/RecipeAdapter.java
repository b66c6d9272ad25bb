/*
 * Lists the user's recipes stored with default flag 1. Each row shows an "if ... then ..."
 * sentence and a toggle that is on when the recipe belongs to the scene in sceneMask. Flipping a
 * toggle edits that scene bit on the in-memory recipe, converts it and sends it to RecipeManager;
 * on success the returned recipe is merged into the local database, and on error a toast shows the
 * code. setSceneMask changes which scene the toggles reflect and rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScRecipe;
import com.obvetec.app.entity.SceneType;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.ToggleButton;
import com.obvetec.scsdk.util.AppLog;

import app.devicetype.EventMessages;
import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.recipe.Recipe;

import java.util.ArrayList;

public class RecipeAdapter extends RecyclerView.Adapter {

    private ArrayList<ScRecipe> recipes;
    private String userId;
    /**
     * Scene flags that the toggles test against; it also picks which bit a toggle edits.
     */
    private byte sceneMask;
    private Context context;
    private RecipeManager recipeService;

    public RecipeAdapter(Context ctx, byte mask){
        this.sceneMask = mask;
        context = ctx;
        userId = Utils.getUserId(context);
        recipes = new ArrayList<>();
        recipes.addAll(DbHelper.getRecipesByDefaultFlag(userId, 1));
        recipeService = RecipeManager.getInstance(context);
    }

    public void setSceneMask(byte value){
        this.sceneMask = value;
        notifyDataSetChanged();
    }
    /**
     * The size is read before clearing so the range-removed notice covers every old row.
     */
    public void clearRecipes() {
        int size = this.recipes.size();
        this.recipes.clear();
        this.notifyItemRangeRemoved(0, size);
    }
    /**
     * The removal is notified on the emptied list, then a fresh list is filled and a full data
     * change is sent.
     */
    public void reloadRecipes(){
        clearRecipes();
        recipes = new ArrayList<>();
        recipes.addAll(DbHelper.getRecipesByDefaultFlag(userId, 1));
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.recipes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecipeViewHolder) holder, position);
    }

    public RecipeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_recipe, parent, false);

        return new RecipeViewHolder(itemView);
    }

    /**
     * Builds "<if> <trigger name> <event text>[ <value> <unit>],<then> <action name> <command
     * text>". A null or empty UUID, or a UUID with no device record, leaves that name as "" before
     * formatDeviceName.
     */
    private String buildRecipeInfo(ScRecipe recipe) {
        String triggerDeviceName = "";
        String actionDeviceName = "";
        if ((recipe.getTriggerDeviceUUID() != null) && (!recipe.getTriggerDeviceUUID().equals(""))) {
            ScDevice devByUUIT = DbHelper.getDeviceById(recipe.getTriggerDeviceUUID());
            if (devByUUIT != null) {
                triggerDeviceName = devByUUIT.getDeviceName();
            } else {
                AppLog.logError("DefaultRecipeLAda", "genRecipeInfo triggerDevice is null!");
            }
        }
        triggerDeviceName = Utils.formatDeviceName(triggerDeviceName);
        if ((recipe.getActionDeviceUUID() != null) && (!recipe.getActionDeviceUUID().equals(""))) {
            ScDevice devByUUIT = DbHelper.getDeviceById(recipe.getActionDeviceUUID());
            if (devByUUIT != null) {
                actionDeviceName = devByUUIT.getDeviceName();
            } else {
                AppLog.logError("DefaultRecipeLAda", "genRecipeInfo actionDevice is null!");
            }
        }
        actionDeviceName = Utils.formatDeviceName(actionDeviceName);
        boolean isMesurementEvent = EventMessages.isMeasurementEvent(recipe.getTriggerType());
        String sentenceStr = this.context.getString(R.string.recipe_if) + " " + triggerDeviceName + " " + EventMessages.describeEvent(recipe.getTriggerType(), this.context);
        if (isMesurementEvent) {
            // The content is parsed as an int and divided by 60 with integer division, e.g. "150"
            // gives 2. Non-numeric content makes Integer.valueOf throw NumberFormatException.
            if (recipe.getTriggerType() == 263) {
                sentenceStr += " " + String.valueOf(Integer.valueOf(recipe.getTriggerContent()).intValue() / 60);
                sentenceStr += " " + this.context.getString(R.string.relationTriggerMins);
            } else if ((recipe.getTriggerType() == 1282) || (recipe.getTriggerType() == 1281)) {
                sentenceStr += " " + recipe.getTriggerContent();
                sentenceStr += " " + this.context.getString(R.string.relationPercent);
            } else {
                sentenceStr += " " + recipe.getTriggerContent();
                sentenceStr += " " + this.context.getString(R.string.relationTriggerDegree);
            }
        }
        sentenceStr += "," + this.context.getString(R.string.recipe_then) + " " + actionDeviceName + " " + EventMessages.describeCommand(recipe.getActionType(), this.context);
        return sentenceStr;
    }

    public void bindViewHolder(RecipeViewHolder holder, int position) {
        ScRecipe recipe = this.recipes.get(position);
        AppLog.logDebug("onBindViewHolder", "recipe=" + recipe.toString());
        holder.infoText.setText(buildRecipeInfo(recipe));
        AppLog.logDebug("onBindViewHolder", " recipe.getScene() = " + recipe.getScene());
        AppLog.logDebug("onBindViewHolder", " mShowScene = " + this.sceneMask);
        // The toggle is on only when every mask bit is set in the recipe's scene, e.g. scene 5
        // with mask 4 gives 4 (on), and with mask 2 gives 0 (off).
        if (((byte) recipe.getScene() & sceneMask) == sceneMask){
            holder.sceneToggle.toggleOn();
        } else {
            holder.sceneToggle.toggleOff();
        }

        // A new listener is made on each bind so that it holds the position of the current bind.
        holder.sceneToggle.setOnToggleChanged(new SceneToggleListener(position));
        if(Utils.isSubAccount(context)) {
            holder.infoText.setEnabled(false);
            holder.sceneToggle.setEnabled(false);
            holder.infoText.setAlpha(0.5f);
            holder.sceneToggle.setAlpha(0.5f);
        }
    }
    /**
     * Holds the position from bind time and reads the recipe from the list when toggled, so it
     * depends on rows being rebound after each data change.
     */
    private class SceneToggleListener implements ToggleButton.OnToggleListener {
        int position;
        public SceneToggleListener(int position){
            this.position = position;
        }
        @Override
        public void onToggle(boolean on) {
            AppLog.logDebug("LOG_TAG", "onToggle="+on+",position="+position);
            ScRecipe recipe = recipes.get(position);
            int scene = recipe.getScene();
            // each scene is one bit of the recipe's scene flags
            switch (sceneMask){
                case SceneType.ATHOME:
                    if(on){
                        // On sets the branch's bit; off ANDs with the other two bits, which also
                        // drops everything above the low three, e.g. scene 7 with the second
                        // branch switched off gives 7 & 5 = 5. A mask that matches no case leaves
                        // the scene as it was but still sends the update.
                        recipe.setScene((byte)(scene|1));
                    } else {
                        recipe.setScene((byte)(scene&6));
                    }
                    break;
                case SceneType.AWAY:
                    if(on){
                        recipe.setScene((byte)(scene|2));
                    } else {
                        recipe.setScene((byte)(scene&5));
                    }
                    break;
                case SceneType.SLEEP:
                    if(on){
                        recipe.setScene((byte)(scene|4));
                    } else {
                        recipe.setScene((byte)(scene&3));
                    }
                    break;
            }
            // The in-memory recipe is already changed before the reply arrives; an error leaves
            // that change in place, and success only merges into the database without rebinding.
            Recipe toRecipe = DbHelper.toSdkRecipe(recipe);
            recipeService.updateRecipe(userId, toRecipe, new ResultCallback<Recipe>() {
                @Override
                public void onSuccess(Recipe recipe) {
                    AppLog.logDebug("DefaultRecipeLAda", "updateRecipe onSuccess recipe=" + recipe.toString());
                    DbHelper.mergeRecipeToLocalDB(recipe, userId);
                }

                @Override
                public void onError(int errcode, String errMsg) {
                    Toast.makeText(context, "updateRecipe errorCode=" + errcode + ",errorMsg=" + errMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Caches the sentence text and the scene toggle of one row.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {

        TextView infoText;
        ToggleButton sceneToggle;
        public RecipeViewHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.tvRecipeInfo);
            sceneToggle = (ToggleButton) itemView.findViewById(R.id.tbRecipeSwitch);
        }
    }
}
