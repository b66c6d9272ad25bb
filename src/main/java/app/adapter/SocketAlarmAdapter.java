/*
 * Lists timing recipes as swipeable rows, each showing a start and end time of day and an on/off
 * toggle, with a delete button pulled out from behind the row. Delete asks RecipeManager to remove
 * the recipe on the server and drops the row at once. The local database entry is removed only in
 * the success callback, and a broadcast is sent when the last row goes. Flipping the toggle edits
 * the recipe's scene and status in place, sends the update through RecipeManager, and merges the
 * server's returned recipe into the local database. Both paths use the manager and user key
 * fetched once in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.ToggleButton;
import com.obvetec.scsdk.util.AppLog;

import java.util.List;

import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.recipe.Recipe;

public class SocketAlarmAdapter extends BaseSwipeAdapter<SocketAlarmAdapter.AlarmViewHolder> {
    /**
     * The caller's list, held by reference. Binding, delete clicks and toggle listeners all index
     * into it.
     */
    private List<ScRecipe> recipes;
    Context context;
    RecipeManager service;
    String userKey;

    public SocketAlarmAdapter(List<ScRecipe> recipes, Context context) {
        this.recipes = recipes;
        this.context = context;
        // Fetched once. Every later server and database call from this adapter uses this manager
        // and this user key.
        service = RecipeManager.getInstance(context);
        userKey = Utils.getUserKey(context);
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_item_socket_alarm_list, parent, false);
        final AlarmViewHolder holder = new AlarmViewHolder(view);

        SwipeLayout swipeLayout = holder.swipeLayout;
        // The bottom view with the delete button is pulled out from the right edge as the row
        // slides.
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });

        // Set once per holder, not on every bind, so the row is found from the holder's current
        // adapter position at click time.
        holder.deleteButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION when the holder is not tied to a current
                // row, such as during removal. The click is then ignored rather than indexing the
                // list with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Taken before removeAt, so the callback still has the recipe after the list
                // shifts.
                final ScRecipe recipe = recipes.get(position);
                service.deleteRecipeByRecipeId(userKey, recipe.getRecipeID(), new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String recipeId) {
                        AppLog.logDebug("SocketAlarmListAdapter", "delRecipeByRecipeID onSuccess");
                        // The local database entry goes only after the server confirms. The error
                        // path only logs.
                        DbHelper.deleteRecipe(String.valueOf(recipe.getRecipeID()), userKey);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        AppLog.logDebug("SocketAlarmListAdapter", "updateRecipe errorCode="
                                + errorCode + ",errorMsg=" + errorMsg);
                    }
                });

                // The row leaves the list right away, without waiting for either callback.
                removeAt(position);

                if(recipes.size()<1){
                    // Sent only when this delete emptied the list, so receivers of
                    // Utils.ACTION_LIST_EMPTY learn the list has no rows.
                    Intent intent = new Intent(Utils.ACTION_LIST_EMPTY);
                    context.sendBroadcast(intent);
                }
            }
        }));


        return holder;
    }

    @Override
    public void onBindViewHolder(AlarmViewHolder holder, int position) {
        // The super call lets BaseSwipeAdapter do its own per-row binding before the content is
        // set.
        super.onBindViewHolder(holder, position);
        ScRecipe recipe = recipes.get(position);


        String triggerContent = recipe.getTriggerContent();
        // The content must hold at least two comma-separated integers: start and end as seconds
        // into the day. Fewer fields throw ArrayIndexOutOfBoundsException, and non-numeric text
        // throws NumberFormatException.
        String[] strs = triggerContent.split(",");

        int startTime = Integer.valueOf(strs[0]);
        // Example "3600,66600": 3600 gives 01:00, and 66600 gives 66600/3600 = 18 hours and
        // 1800/60 = 30 minutes, shown as 18:30. Leftover seconds are dropped, and %02d pads to two
        // digits.
        int startHour = startTime/3600;
        int startMinute = (startTime%3600)/60;
        int endTime = Integer.valueOf(strs[1]);
        int endHour = endTime/3600;
        int endMinute = (endTime%3600)/60;

        holder.startTimeView.setText(String.format("%02d", startHour)+":"+String.format("%02d", startMinute));
        holder.endTimeView.setText(String.format("%02d", endHour)+":"+String.format("%02d", endMinute));

        // Any nonzero scene shows as on; only 0 shows as off.
        if (recipe.getScene() != 0) {
            holder.toggle.setToggleOn();
        } else {
            holder.toggle.setToggleOff();
        }
        holder.toggle.setVisibility(View.VISIBLE);

        // The listener takes the recipe at this position now, so a later shift in the list doesn't
        // change which recipe it updates.
        ToggleChangeListener listener = new ToggleChangeListener(position);
        holder.toggle.setOnToggleChanged(listener);
        // Read-only users see the row at half opacity and cannot flip the toggle.
        if (Utils.isReadOnly(context)) {
            holder.toggle.setEnabled(false);
            holder.itemView.setAlpha(0.5f);
            holder.itemView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    public void add(ScRecipe recipe) {
        insert(recipe, recipes.size());
    }

    public void insert(ScRecipe recipe, int position) {
        // Every open swipe row is closed before the insert. The position may be from 0 to size;
        // add passes size to append.
        closeAllExcept(null);
        recipes.add(position, recipe);
        notifyItemInserted(position);
    }

    public void removeAt(int position) {
        recipes.remove(position);
        closeItem(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        // The count is read before clearing because the removal notice needs it.
        int listSize = recipes.size();
        recipes.clear();
        notifyItemRangeRemoved(0, listSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class AlarmViewHolder extends BaseSwipeableViewHolder {
        public View itemView;
        public TextView startTimeView;
        public TextView endTimeView;
        public ToggleButton toggle;
        public Button deleteButton;

        public AlarmViewHolder(View v) {
            super(v);
            startTimeView = (TextView) v.findViewById(R.id.tvSocketAlarmListStartTime);
            endTimeView = (TextView) v.findViewById(R.id.tvSocketAlarmListEndTime);
            toggle = (ToggleButton) v.findViewById(R.id.swSocketAlarmListSwitch);
            deleteButton = (Button) v.findViewById(R.id.delete);
            // Sets this class's own itemView field, which the read-only branch dims and disables.
            itemView = v;
        }
    }

    /**
     * Made on each bind. It changes the captured ScRecipe in place, so the list entry changes
     * before the server answers.
     */
    private class ToggleChangeListener implements ToggleButton.OnToggleListener {
        final ScRecipe recipe;

        public ToggleChangeListener(int position) {
            this.recipe = recipes.get(position);
        }

        @Override
        public void onToggle(boolean isToggle) {
            AppLog.logDebug("SocketAlarmListAdapter", "onToggle on=" + isToggle);
            if (isToggle) {
                // On sets scene 7 and status 1; off sets scene 0 and status 0. Because binding
                // shows any nonzero scene as on, a row toggled on binds as on again.
                recipe.setScene((byte)7);
                recipe.setStatus(1);
            } else {
                recipe.setScene((byte)0);
                recipe.setStatus(0);
            }

            // The edited ScRecipe is converted with DbHelper.toSdkRecipe for the call. On success,
            // the recipe returned by the server, not the local copy, is merged into the local
            // database. On error, only a log line is written, and the in-memory change stays.
            service.updateRecipe(userKey, DbHelper.toSdkRecipe(recipe), new ResultCallback<Recipe>() {
                @Override
                public void onSuccess(Recipe recipe) {
                    AppLog.logDebug("SocketAlarmListAdapter", "updateRecipe onSuccess recipe=" + recipe.toString());
                    DbHelper.mergeRecipeToLocalDB(recipe, userKey);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    AppLog.logInfo("SocketAlarmListAdapter", "updateRecipe errorCode="
                            + errorCode + ",errorMsg=" + errorMsg);
                }
            });
        }
    }
}
