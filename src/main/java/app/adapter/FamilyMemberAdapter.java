/*
 * Backs a swipeable recycler list of family members; each row shows a name (or the address when
 * the name is too short), the address and an activation status. The list passed in is held by
 * reference, so the adapter's edits change the caller's list. Dragging a row from the right edge
 * exposes a delete button. For a main account a tap starts the server delete and removes the row
 * at once; the server reply then either lowers the stored family count and broadcasts a change, or
 * puts the row back. Sub accounts get a toast instead.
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
import android.widget.Toast;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import app.gateway.DeviceIdentity;
import app.manager.ResultCallback;
import app.manager.SDKManager;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseSwipeAdapter {

    private ArrayList<DeviceIdentity> members;
    SDKManager userService;
    Context context;
    public FamilyMemberAdapter(ArrayList<DeviceIdentity> members, Context ctx){
        this.members = members;
        context = ctx;
        userService = SDKManager.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Both bind overloads go through bindViewHolder, which first lets BaseSwipeAdapter bind the
     * swipe state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MemberViewHolder)holder, position);

    }

    @Override
    public void onBindViewHolder(BaseSwipeAdapter.BaseSwipeableViewHolder holder, int position) {
        bindViewHolder((MemberViewHolder)holder, position);
    }

    public MemberViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_family_member, parent, false);
        MemberViewHolder familyMemberViewHolder = new MemberViewHolder(itemView);
        final SwipeLayout swipeLayout = familyMemberViewHolder.swipeLayout;
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {

            }
        });
        // The holder is captured so the click reads the row's current adapter position rather than
        // its position at inflation, which stays correct after inserts and removals.
        final MemberViewHolder holder = familyMemberViewHolder;
        familyMemberViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(Utils.isSubAccount(context)){
                    Toast.makeText(view.getContext(), R.string.subaccount_donot_have_right, Toast.LENGTH_LONG).show();
                } else {
                    // The server call reads the member before the local removal drops it, so this
                    // order must stay; the row is removed locally at once, and a failed server
                    // delete brings it back.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder no longer maps to a list item, so nothing is
                    // deleted.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    removeMemberFromServer(position);
                    removeMember(position);
                }
            }
        });
        return familyMemberViewHolder;
    }
    /**
     * The member object is captured before removeMember drops it, so the error path can insert the
     * same object again.
     */
    private void removeMemberFromServer(final int position) {
        AppLog.logDebug("FamilyMemberListAdapter", "removeSubAccountFromServer position=" + position);
        final DeviceIdentity member = members.get(position);
        userService.delSubAccount(member.getAddress(), member.getName(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String remarkName) {
                AppLog.logDebug("FamilyMemberListAdapter", "removeSubAccountFromServer.onSuccess");
                ScUserInfo userInfo = DbHelper.getUserByAccount(Utils.getAccount(context));
                // On server success the stored family count drops by one and a broadcast tells
                // listeners the family changed; on error the row comes back and the user is told.
                int familyNumber = userInfo.getFamilyNumber() - 1;
                userInfo.setFamilyNumber(familyNumber);
                userInfo.save();
                context.sendBroadcast(new Intent(Utils.ACTION_FAMILY_CHANGED));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug("FamilyMemberListAdapter", "removeSubAccountFromServer.onFailure errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                // The position is clamped because the list may have shrunk in the meantime, e.g. a
                // row deleted at index 4 while only 3 remain is reinserted at 3, the end.
                insertMember(member, Math.min(position, members.size()));
                Toast.makeText(context, R.string.warning_unknown_error, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void bindViewHolder(MemberViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        DeviceIdentity deviceIdentity = members.get(position);
        String remark = deviceIdentity.getName();
        // Names of one character or fewer, and null names, fall back to the address, e.g. "A"
        // shows the address.
        if (remark != null && remark.length() > 1) {
            holder.nameText.setText(remark);
        } else {
            holder.nameText.setText(deviceIdentity.getAddress());
        }
        holder.detailText.setText(deviceIdentity.getAddress());
        // Type 0 reads as not activated; any other value reads as activated.
        if (deviceIdentity.getType() == 0) {
            holder.statusText.setText(R.string.FamilyMemberNotActivitied);
        } else {
            holder.statusText.setText(R.string.FamilyMemberActivitied);
        }

    }
    @Override
    public int getItemCount() {
        return this.members.size();
    }

    public void addMember(DeviceIdentity member) {
        insertMember(member, this.members.size());
    }

    /**
     * ArrayList.add accepts positions 0 through size and throws IndexOutOfBoundsException outside
     * that range; the row is added to the data before notifyItemInserted is sent.
     */
    public void insertMember(DeviceIdentity member, int position) {
        closeAllExcept(null);
        this.members.add(position, member);
        this.notifyItemInserted(position);
    }

    /**
     * The data is removed before notifyItemRemoved so that the RecyclerView's count matches
     * getItemCount when it relayouts.
     */
    public void removeMember(int position) {
        this.members.remove(position);
        closeItem(position);
        this.notifyItemRemoved(position);
    }
    /**
     * Empties the caller's list and then swaps in a new one, so later adds no longer reach the
     * caller's list; no change notice is sent.
     */
    public void clearMembers() {
        this.members.clear();
        this.members = new ArrayList<>();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class MemberViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {
        public TextView nameText;
        public TextView detailText;
        public TextView statusText;
        public Button deleteButton;
        public MemberViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvFamilyMemberName);
            detailText = (TextView) itemView.findViewById(R.id.tvFamilyMemberDetail);
            statusText = (TextView) itemView.findViewById(R.id.tvFamilyMemberStatus);
            deleteButton = (Button) itemView.findViewById(R.id.delete);

        }
    }
}
