/*
 * Shows time-log entries as rows with a date, a time, an icon chosen by entry type, an optional
 * action label and the entry's content text. Keyword filtering works on a snapshot. The first
 * filter call copies the shown entries into allEntries, each filter rebuilds the shown list from
 * the snapshot entries whose content contains the keyword, and showAll restores the snapshot and
 * empties it. Every list change goes through clearEntries and addAll, so the view receives a
 * removal notice and then an insertion notice.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.timelog.TimeLog;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {
    /**
     * The list on screen, held by reference from the caller. Filtering replaces its contents.
     */
    private ArrayList<TimeLog> entries;
    private Context context;
    /**
     * The full list kept while a filter is active. Empty means no filter is active.
     */
    private ArrayList<TimeLog> allEntries = new ArrayList<>();

    public TimelineAdapter(ArrayList<TimeLog> entries, Context context) {
        this.entries = entries;
        this.context = context;
    }

    public void filter(String keyword) {
        // A null or empty keyword leaves the list as it is. It does not undo an earlier filter;
        // showAll does that.
        if (keyword == null || keyword.isEmpty()) {
            return;
        }
        // The snapshot is taken only on the first filter, so later filters search every entry, not
        // just the ones the last filter left. Example: with entries A, B and C, filtering "x"
        // leaves A, and then filtering "y" still searches A, B and C.
        if (allEntries.isEmpty()) {
            allEntries.addAll(entries);
        }
        ArrayList<TimeLog> lists = matchingEntries(keyword);

        // All rows are removed and then the matches are added, so the whole list is replaced
        // rather than changed row by row.
        clearEntries();
        addAll(lists.toArray(new TimeLog[lists.size()]));
    }

    public void showAll() {
        if (allEntries.isEmpty()) {
            return;
        }
        // Clearing first avoids duplicates, because the shown entries are a subset of the
        // snapshot.
        clearEntries();
        TimeLog[] all = new TimeLog[allEntries.size()];
        addAll(allEntries.toArray(all));
        // Emptying the snapshot ends filtering, so the next filter takes a fresh copy that
        // includes entries added since.
        allEntries.clear();
    }

    private ArrayList<TimeLog> matchingEntries(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return allEntries;
        }

        ArrayList<TimeLog> result = new ArrayList<>();
        // Each entry in the snapshot is kept in its original order when its content contains the
        // keyword. The match is case-sensitive, and an entry with null content throws.
        for (TimeLog entry: allEntries) {
            if (entry.getContent().contains(keyword)) {
                result.add(entry);
            }
        }
        return result;
    }

    public void clearEntries() {
        // The size is read before clearing because the notice needs the old count.
        int listSize = entries.size();
        entries.clear();
        notifyItemRangeRemoved(0, listSize);
    }

    public void addAll(TimeLog[] toAdd) {
        // Appends after the current rows. With 2 rows and 3 new entries, positions 2 to 4 are
        // announced.
        int nextPosition = entries.size();
        entries.addAll(nextPosition, Arrays.asList(toAdd));
        notifyItemRangeInserted(nextPosition, toAdd.length);
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_timeline, parent, false);
        TimelineViewHolder holder = new TimelineViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        TimeLog entry = entries.get(position);

        // A null entry is skipped, and none of the row's views are set for it.
        if (entry != null) {
            bindIcon(entry, holder);

            // getTime is in seconds, and DateFormat.format takes milliseconds. The long 1000L
            // makes the product long, so it cannot overflow int. Example: 1,000,000 seconds
            // becomes 1,000,000,000 ms. The format patterns come from string resources.
            holder.dateView.setText(DateFormat.format(
                    context.getString(R.string.timelog_dateformat),
                    entry.getTime() * 1000L));
            holder.timeView.setText(DateFormat.format(
                    context.getString(R.string.timelog_timeformat),
                    entry.getTime() * 1000L));
            holder.detailView.setText(entry.getContent());
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    private void bindIcon(TimeLog entry, TimelineViewHolder holder) {
        // Types 1, 2 and 12 to 18 set only an icon and hide the action label. Types 3 to 11 also
        // set and show the label. Each of these cases sets the label's visibility, because holders
        // are reused.
        switch (entry.getType()) {
            case 1:
                holder.iconView.setImageResource(R.drawable.icon_quiet_enter);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 2:
                holder.iconView.setImageResource(R.drawable.icon_quiet_quit);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 3:
                holder.iconView.setImageResource(R.drawable.icon_recipe_create);
                holder.actionView.setText(R.string.timelog_recipe_create);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 4:
                holder.iconView.setImageResource(R.drawable.icon_recipe_delete);
                holder.actionView.setText(R.string.timelog_recipe_delete);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 5:
                holder.iconView.setImageResource(R.drawable.icon_recipe_enable);
                holder.actionView.setText(R.string.timelog_recipe_enable);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 6:
                holder.iconView.setImageResource(R.drawable.icon_recipe_disable);
                holder.actionView.setText(R.string.timelog_recipe_disable);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 7:
                holder.iconView.setImageResource(R.drawable.icon_recipe_trigger);
                holder.actionView.setText(R.string.timelog_recipe_trigger);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 8:
                holder.iconView.setImageResource(R.drawable.icon_device_create);
                holder.actionView.setText(R.string.timelog_device_create);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 9:
                holder.iconView.setImageResource(R.drawable.icon_device_delete);
                holder.actionView.setText(R.string.timelog_device_delete);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 10:
                holder.iconView.setImageResource(R.drawable.icon_device_error);
                holder.actionView.setText(R.string.timelog_devcie_error);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 11:
                holder.iconView.setImageResource(R.drawable.icon_device_working);
                holder.actionView.setText(R.string.timelog_device_working);
                holder.actionView.setVisibility(View.VISIBLE);
                break;

            case 12:
                holder.iconView.setImageResource(R.drawable.icon_battery_low);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 13:
                holder.iconView.setImageResource(R.drawable.icon_gateway_notification);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 14:
                holder.iconView.setImageResource(R.drawable.icon_multifunctional_notification);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 15:
                holder.iconView.setImageResource(R.drawable.icon_socket_notification);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 16:
                holder.iconView.setImageResource(R.drawable.icon_door_notification);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 17:
                holder.iconView.setImageResource(R.drawable.icon_waterlevel_notification);
                holder.actionView.setVisibility(View.GONE);
                break;

            case 18:
                holder.iconView.setImageResource(R.drawable.icon_cellphone_notification);
                holder.actionView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes after filtering rebuilds the list.
        return position;
    }

    /**
     * Child views are found once per holder. The fields are package-private and are read by the
     * adapter's bind methods.
     */
    public static class TimelineViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView timeView;
        ImageView iconView;
        TextView actionView;
        TextView detailView;

        public TimelineViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.tl_date);
            timeView = (TextView) view.findViewById(R.id.tl_time);
            iconView = (ImageView) view.findViewById(R.id.tl_icon);
            actionView = (TextView) view.findViewById(R.id.tl_action);
            detailView = (TextView) view.findViewById(R.id.tl_action_detail);
        }
    }
}
