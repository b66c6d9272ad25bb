/*
 * Displays device type codes as RecyclerView rows, each row showing the icon and name chosen for
 * its code. The adapter itself is the click listener of every row view. Binding stores the row's
 * code in the view's tag, and a click reads that tag back and passes it to the registered
 * OnItemClickListener. The listener therefore receives the type code, not the row position.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;

public class DeviceTypeAdapter extends RecyclerView.Adapter implements View.OnClickListener
{

    public interface OnItemClickListener {

        public void onItemClick(View view , int postion);

    }

    /**
     * One row per entry, in array order; the array is kept as given.
     */
    private int[] iconTypes;

    /**
     * Null until set, and clicks are ignored while it is null.
     */
    private OnItemClickListener listener = null;

    private Context context;

    public static class DeviceTypeViewHolder extends RecyclerView.ViewHolder
    {

        ImageView icon;
        TextView name;

        public DeviceTypeViewHolder(View itemView)
        {

            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivDeviceIcon);
            name = (TextView) itemView.findViewById(R.id.tvDeviceTypeName);
        }

    }

    public DeviceTypeAdapter(int[] iconTypes, Context context) {

        this.iconTypes = iconTypes;
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {

        if (listener != null) {
            // The tag set during binding is an Integer, unboxed by the cast, so the second
            // argument is the type code.
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.listener = listener;
    }

    public DeviceTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_device_type ,
                parent , false);
        // All rows share this one listener, the adapter, so the holder keeps no click state.
        view.setOnClickListener(this);
        DeviceTypeViewHolder viewHolder = new DeviceTypeViewHolder(view);
        return viewHolder;

    }


    public void bindViewHolder(DeviceTypeViewHolder holder, int position)
    {

        int iconType = iconTypes[position];
        // Tags the row with its type code so onClick can read it.
        holder.itemView.setTag(iconTypes[position]);
        bindDeviceType(iconType, holder);
    }


    @Override
    public int getItemCount() {
        return iconTypes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        bindViewHolder ((DeviceTypeViewHolder) holder , position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return createItemViewHolder (parent , viewType);
    }

    // Maps a device type code to its icon and name.
    private void bindDeviceType(int deviceType,DeviceTypeViewHolder holder)
    {

        // A code with no case here sets neither icon nor name, so the row keeps whatever a
        // recycled view last showed.
        switch (deviceType)
        {
            case 5:
                holder.icon.setImageResource(R.drawable.socket_type);
                holder.name.setText(R.string.socket);
                break;
            case 10:
                holder.icon.setImageResource(R.drawable.light_type);
                holder.name.setText(R.string.light);
                break;
            case 7:
                holder.icon.setImageResource(R.drawable.camera_type);
                holder.name.setText(R.string.camera);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.door_type);
                holder.name.setText(R.string.door_sensor);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.water_type);
                holder.name.setText(R.string.water_leak);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.multisensor_type);
                holder.name.setText(R.string.multi_sensor);
                break;
            case 8:
                holder.icon.setImageResource(R.drawable.smoke_type);
                holder.name.setText(R.string.smoke_detector);
                break;
            case 9:
                holder.icon.setImageResource(R.drawable.gas_type);
                holder.name.setText(R.string.gas_detector);
                break;
            case 12:
                holder.icon.setImageResource(R.drawable.ptz_camera_type);
                holder.name.setText(R.string.ptz_camera);
                break;
            case 11:
                holder.icon.setImageResource(R.drawable.sc_suite);
                holder.name.setText(R.string.sc_suite);
                break;
        }
    }
}
