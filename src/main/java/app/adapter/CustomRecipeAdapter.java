/*
 * Lists a hub's user recipes (those stored with default flag 0) as swipeable rows. Each row shows
 * a generated if/then sentence and a toggle for whether the recipe belongs to the scene being
 * shown. The scene is a bit mask: the toggle shows whether the recipe's mask holds the shown
 * scene's bits. Flipping the toggle sets or clears one bit, sends the whole recipe to the
 * RecipeManager and merges the server's reply into the local database. Deleting goes to the server
 * first, and only its success removes the database record and the row, which is found again by
 * recipe id.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.obvetec.app.R;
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

public class CustomRecipeAdapter extends BaseSwipeAdapter
{

    /**
     * Loaded once in the constructor and afterwards changed only by removeItem; rows index
     * straight into it.
     */
    private ArrayList<ScRecipe> recipes;
    private Context context;
    private RecipeManager recipeService;
    private String hubUuid;
    /**
     * Scene mask being shown. It decides the toggle states during binding and which bit a toggle
     * edits.
     */
    private byte showScene;
    public CustomRecipeAdapter(Context context, byte mode) {
        this.showScene = mode;
        this.context = context;
        hubUuid = Utils.getHubUuid(context);
        recipes = new ArrayList<>();
        recipes.addAll(DbHelper.getRecipesByDefaultFlag(hubUuid, 0));
        recipeService = RecipeManager.getInstance(context);
    }

    public void setShowScene(byte sceneMode) {
        this.showScene = sceneMode;
        // Every row's toggle depends on the scene, so all rows are rebound.
        notifyDataSetChanged();
    }

    public static class RecipeViewHolder extends BaseSwipeableViewHolder
    {

        TextView info;
        ToggleButton toggle;
        public Button deleteButton;

        public RecipeViewHolder(View view)
        {

            super(view);
            info = (TextView) view.findViewById(R.id.tvRecipeInfo);
            toggle = (ToggleButton) view.findViewById(R.id.tbRecipeSwitch);
            deleteButton = (Button)itemView.findViewById(R.id.delete);
        }
    }

    /**
     * 删除指定项
     */
    public void removeItem(int position) {
            // The entry leaves the list before notifyItemRemoved, so the count already matches. A
            // position out of range throws.
            recipes.remove(position);
            closeItem(position);
            notifyItemRemoved(position);
    }

    public void deleteRecipe(final int recipeId, final int position)
    {

        recipeService.deleteRecipeByRecipeId(hubUuid, recipeId, new ResultCallback<String>() {

            @Override
            public void onSuccess(String recipeuuid)
            {

                AppLog.logDebug("CustomRecipeList", "delRecipeByRecipeID onSuccess");
                // The local database entry is deleted before the row. An error reply only logs and
                // leaves both in place.
                DbHelper.deleteRecipe(String.valueOf(recipeId), hubUuid);

                // Looks up the current position by recipe id when the reply arrives.
                int current = indexOfRecipe(recipeId);
                // A result of -1 means the list no longer holds that id, so nothing is removed.
                if (current >= 0) {
                    removeItem(current);
                }
            }

            @Override
            public void onError(int errorCode,
                    String errorMsg)
            {

                AppLog.logDebug("CustomRecipeList", "updateRecipe errorCode=" + errorCode + ",errorMsg="
                        + errorMsg);
            }
        });
    }

    public RecipeViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_recipe_custom ,
                parent , false);
        final RecipeViewHolder holder = new RecipeViewHolder(view);
        SwipeLayout sl = holder.swipeLayout;
        sl.setDragEdge(SwipeLayout.DragEdge.Right);
        sl.setShowMode(SwipeLayout.ShowMode.PullOut);
        sl.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Position read at click time; the id goes to the server, and the reply finds the
                // row again by it.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int recipeId = recipes.get(position).getRecipeID();
                AppLog.logDebug("CustomRecipeList", "delRecipeByRecipeID position="+position+",recipeUuid="+recipeId);
                deleteRecipe(recipeId, position);

            }
        });

        return holder;

    }

    public void bindViewHolder(RecipeViewHolder holder, int position)
    {

        super.onBindViewHolder(holder, position);;
        ScRecipe recipe = recipes.get(position);
        AppLog.logDebug ("onBindViewHolder", "recipe="+recipe.toString ());

        // describeRecipe looks up the device names in the database on every bind.
        holder.info.setText(describeRecipe(recipe));

        AppLog.logDebug("onBindViewHolder", " recipe.getScene() = " + recipe.getScene());
        AppLog.logDebug("onBindViewHolder", " mShowScene = " + showScene);
        // The toggle is on only when every bit of showScene is set in the recipe's scene. For
        // example, scene 5 with showScene 4 gives 5 & 4 = 4, so it is on; with showScene 2 it
        // gives 0, so it is off.
        if (((byte) recipe.getScene() & showScene) == showScene) {
            holder.toggle.setToggleOn();
        } else {
            holder.toggle.setToggleOff();
        }

        // Each bind attaches a fresh listener that captures this position and the recipe now at
        // it.
        holder.toggle.setOnToggleChanged(new RecipeToggleListener(position));
    }


    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        bindViewHolder ((RecipeViewHolder) holder , position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return createItemViewHolder (parent , viewType);
    }

    @Override
    public void onBindViewHolder(BaseSwipeableViewHolder holder, int position)
    {

        bindViewHolder ((RecipeViewHolder) holder , position);

    }

    @Override
    public long getItemId(int position)
    {

        return position;
    }


    /**
     * Captures the recipe at bind time, so a toggle edits that object even if rows shift before
     * the toggle is flipped.
     */
    private class RecipeToggleListener implements ToggleButton.OnToggleListener {

        int position;

        private final ScRecipe boundRecipe;

        public RecipeToggleListener(int pos)
        {

            position = pos;
            boundRecipe = recipes.get(pos);
        }

        @Override
        public void onToggle(boolean on)
        {

            AppLog.logDebug("MyClickListener", "onToggle=" + on + ",position=" + position);
            ScRecipe recipe = boundRecipe;
            int scene = recipe.getScene();
            // Set or clear the shown scene's bit in the recipe's scene mask.
            switch (showScene) {
                case SceneType.ATHOME:
                    if (on) {
                        // Setting ORs the bit in, so scene 6 becomes 7.
                        recipe.setScene((byte) (scene | 1));
                    } else {
                        // Clearing keeps only the other two low bits, so scene 7 becomes 7 & 6 =
                        // 6. Any bit above 4 is dropped as well.
                        recipe.setScene((byte) (scene & 6));
                    }
                    break;
                case SceneType.AWAY:
                    if (on) {
                        recipe.setScene((byte) (scene | 2));
                    } else {
                        recipe.setScene((byte) (scene & 5));
                    }
                    break;
                case SceneType.SLEEP:
                    if (on) {
                        recipe.setScene((byte) (scene | 4));
                    } else {
                        recipe.setScene((byte) (scene & 3));
                    }
                    break;
            }

            // A showScene that matches no case leaves the scene as it was but still sends the
            // update. The in-memory recipe has already changed at this point, before the server
            // answers.
            Recipe sdkRecipe = DbHelper.toSdkRecipe(recipe);
            recipeService.updateRecipe(hubUuid, sdkRecipe, new ResultCallback<Recipe> () {

                @Override
                public void onSuccess(Recipe r)
                {

                    // The database receives the recipe returned by the server, not the local edit.
                    AppLog.logDebug("CustomRecipeList", "updateRecipe onSuccess recipe=" + r.toString ());
                    //update local data
                    DbHelper.mergeRecipeToLocalDB(r, hubUuid);

                }

                @Override
                public void onError(int errorCode,
                        String errorMsg)
                {

                    // On error only a log line is written; the in-memory scene change stays and
                    // the toggle is not reset.
                    AppLog.logDebug("CustomRecipeList", "updateRecipe errorCode=" + errorCode + ",errorMsg="
                            + errorMsg);
                }
            });
        }

    }

    /**
     * Scans the list in order and returns the index of the first recipe whose id matches, or -1
     * when none does.
     */
    private int indexOfRecipe(int recipeId)
    {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).getRecipeID() == recipeId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the sentence "if <trigger device> <event>[ value unit], then <action device>
     * <command>" from string resources.
     */
    private String describeRecipe(ScRecipe recipe)
    {

        String triggerDeviceName = "";
        String actionDeviceName = "";
        // Device names are looked up only for non-null, non-empty UUIDs; otherwise an empty name
        // goes to formatDeviceName.
        if (recipe.getTriggerDeviceUUID() != null
            && !recipe.getTriggerDeviceUUID().equals("")) {

            triggerDeviceName = DbHelper.getDeviceById(recipe.getTriggerDeviceUUID()).getDeviceName();
        }
        if (recipe.getActionDeviceUUID() != null
            && !recipe.getActionDeviceUUID().equals("")) {
            actionDeviceName = DbHelper.getDeviceById(recipe.getActionDeviceUUID()).getDeviceName();
        }

        triggerDeviceName = Utils.formatDeviceName(triggerDeviceName);
        actionDeviceName = Utils.formatDeviceName(actionDeviceName);
        // Only measurement triggers append a value and a unit.
        boolean triggerSensor = EventMessages.isMeasurementEvent(recipe.getTriggerType());

        String info = context.getString(R.string.recipe_if) + " " + triggerDeviceName + " "
                      + EventMessages.describeEvent(recipe.getTriggerType(), context);
        if (triggerSensor) {
            if (recipe.getTriggerType() == 0x0107) {
                // For trigger type 0x0107 the content is parsed as an integer and divided by 60
                // with integer division, then shown with the minutes label. Content 150 gives 2;
                // non-numeric content throws NumberFormatException.
                info += (" " + String.valueOf(Integer.valueOf(recipe.getTriggerContent()).intValue() / 60));
                info += (" " + context.getString(R.string.relationTriggerMins));
            } else if (recipe.getTriggerType() != 0x0502
                               && recipe.getTriggerType() != 0x0501) {
                // Other measurement types, apart from 0x0501 and 0x0502, show the raw content with
                // the degree label. Those two use the percent label instead.
                info += (" " + recipe.getTriggerContent());
                info += (" " + context.getString(R.string.relationTriggerDegree));
            } else {
                info += (" " + recipe.getTriggerContent());
                info += (" " + context.getString (R.string.relationPercent));}
        }
        info += ("," + context.getString(R.string.recipe_then) + " " + actionDeviceName + " "
                 + EventMessages.describeCommand(recipe.getActionType(), context));
        return info;
    }
}
