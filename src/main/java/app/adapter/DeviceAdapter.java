/*
 * Fills a list view with the user's family devices, one row per device showing its name, a state
 * text and an icon picked from the device type and that type's state flag. Devices are read from
 * the local database by user id, sorted by static order and kept in one in-memory list; the
 * constructor and reloadDevices both rebuild it and then recompute the shared online flag, and
 * reloadDevices also asks the list to redraw. getView recycles rows through a holder kept in the
 * view's tag and passes each row to bindDevice. Every non-gateway case in bindDevice reads the
 * shared flag, so an offline gateway makes those rows read offline.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.entity.ScGateway;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Rows in display order; a row's position is its index here, which getDevice, getItem and
     * getItemId all rely on. reloadDevices refills this same list object rather than replacing it.
     */
    ArrayList<ScDevice> devices;
    /**
     * Shared across rows: set from the gateway in the list whenever the devices load, and read
     * by every other row.
     */
    boolean showOnlineState = true;
    /**
     * Used for colours, the user id behind the gateway lookup and the new-device check.
     */
    Context context;
    private LayoutInflater inflater;
    String userId;

    /**
     * Runs the same load as reloadDevices, synchronously on the calling thread, but sends no
     * change notice.
     */
    public DeviceAdapter(Context ctx, String userId) {
        inflater = LayoutInflater.from(ctx);
        this.userId = userId;
        this.context = ctx;
        devices = new ArrayList<>();
        List<ScDevice> resultDevices = DbHelper.getDevicesByFamily(this.userId);
        // The query result is sorted in place before being copied, so the adapter list starts in
        // ascending static order.
        Collections.sort(resultDevices, new DeviceOrderComparator());
        devices.addAll(resultDevices);
        updateShowOnlineState();
    }

    /**
     * Takes the online state of the first type-1 device in sorted order; with no such device,
     * including an empty list, the flag stays true and rows show only their own state. Example:
     * types [3, 1, 5] with the type-1 device offline gives false, so the type-3 and type-5 rows
     * read offline even if they are online.
     */
    private void updateShowOnlineState() {
        // Reset first so that a gateway dropped since the last load cannot leave an old false
        // behind.
        showOnlineState = true;
        for (ScDevice d : devices) {
            if (d.getDeviceType() == 1) {
                showOnlineState = d.isOnline();
                break;
            }
        }
    }

    /**
     * Clears and refills the list, then recomputes the flag before notifying, so rows redrawn by
     * notifyDataSetChanged already see the new gateway state.
     */
    public void reloadDevices() {
        devices.clear();
        List<ScDevice> resultDevices = DbHelper.getDevicesByFamily(this.userId);
        Collections.sort(resultDevices, new DeviceOrderComparator());
        devices.addAll(resultDevices);
        updateShowOnlineState();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    public ScDevice getDevice(int index){
        return devices.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so a device's id changes whenever the sorted order moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        DeviceViewHolder deviceHolder;

        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_device, null);
            deviceHolder = new DeviceViewHolder(view);
            view.setTag(deviceHolder);
        } else {
            deviceHolder = (DeviceViewHolder) view.getTag();
        }

        ScDevice device = devices.get(position);
        bindDevice(deviceHolder, device);
        return view;
    }

    /**
     * Resets the parts that differ between types first (icon shown, multi-sensor block and update
     * badge hidden, status text visible), because a recycled view may still carry the previous
     * row's type. Each case then sets the status text, the icon and the battery warning. A type
     * with no case keeps whatever text, icon and warning the recycled view last had.
     */
    private void bindDevice(DeviceViewHolder deviceViewHolder, ScDevice device){
        deviceViewHolder.deviceIcon.setVisibility(View.VISIBLE);
        deviceViewHolder.nameText.setText(device.getDeviceName());
        deviceViewHolder.multiSensorLayout.setVisibility(View.GONE);
        deviceViewHolder.gatewayUpdateBadge.setVisibility(View.GONE);
        deviceViewHolder.statusText.setVisibility(View.VISIBLE);
        switch (device.getDeviceType()) {
            case 1:
                // the gateway's online state decides whether the other devices show their state
                showOnlineState = device.isOnline();
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline()) {
                    deviceViewHolder.statusText.setText(R.string.online);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.gateway_icon);
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.gateway_icon_offline);
                }
                // The badge uses the gateway record looked up by the current user id, not by this
                // device. It shows only when the next version code is larger, e.g. current 5 and
                // next 6 shows it; equal codes or no record hide it.
                ScGateway gw = DbHelper.getGatewayFromUuid(Utils.getUserId(context));
                if(gw != null
                        && gw.getGatewayNextVersionCode() > gw.getGatewayVersionCode())
                {
                    deviceViewHolder.gatewayUpdateBadge.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.gatewayUpdateBadge.setVisibility(View.GONE);
                }
                break;
            // Multi-sensor rows hide the single icon and show the temperature and humidity block.
            // Each value sits above its unit, e.g. 23 becomes "23\n ℃". The accent colour is set
            // on every bind and replaced by grey only in the offline branch, so a recycled row
            // never keeps the grey.
            case 2:
                deviceViewHolder.deviceIcon.setVisibility(View.GONE);
                deviceViewHolder.multiSensorLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.temperatureText.setTextColor(context.getResources().getColor(R.color.actionbar_background_color));
                deviceViewHolder.humidityText.setTextColor(context.getResources().getColor(R.color.actionbar_background_color));
                deviceViewHolder.temperatureText.setText(device.getMultiTemperature() + "\n" + " ℃");
                deviceViewHolder.humidityText.setText(device.getMultiHumidity() + "\n" + " %");
                // A reading shows only when both the device and the shared gateway flag are
                // online; otherwise the row is drawn as offline.
                if (device.isOnline() && showOnlineState) {
                    if (device.isMultiInfrared()) {
                        deviceViewHolder.statusText.setText(R.string.detected);
                        deviceViewHolder.multiSensorIcon.setImageResource(R.drawable.mutil_icon_detected);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.empty);
                        deviceViewHolder.multiSensorIcon.setImageResource(R.drawable.mutil_icon);
                    }
                    deviceViewHolder.multiSensorIcon2.setImageResource(R.drawable.mutil_icon_line);
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.temperatureText.setTextColor(context.getResources().getColor(R.color.grey_text_color));
                    deviceViewHolder.humidityText.setTextColor(context.getResources().getColor(R.color.grey_text_color));
                    deviceViewHolder.multiSensorIcon.setImageResource(R.drawable.mutil_icon_offline);
                    deviceViewHolder.multiSensorIcon2.setImageResource(R.drawable.mutil_icon_line_offline);
                }
                bindBatteryWarning(deviceViewHolder, device);
                break;
            // The remaining cases share one pattern: when both the device and the gateway flag are
            // online, one state flag picks the text and icon; otherwise the offline text and icon
            // are used.
            case 3:
                if (device.isOnline() && showOnlineState) {
                    if (device.isDoorOpenStatus()) {
                        deviceViewHolder.statusText.setText(R.string.open);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.door_icon_open);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.close);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.door_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.door_icon_offline);
                }
                bindBatteryWarning(deviceViewHolder, device);
                break;
            case 4:
                if (device.isOnline() && showOnlineState) {
                    if (device.isWaterLeak()) {
                        deviceViewHolder.statusText.setText(R.string.leak);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.water_icon_leak);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.normal);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.water_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.water_icon_offline);
                }
                bindBatteryWarning(deviceViewHolder, device);
                break;
            // Types without a battery check hide the warning explicitly, since a recycled row may
            // have shown it.
            case 5:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    if (device.isSocketPowerOn()) {
                        deviceViewHolder.statusText.setText(R.string.open);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.socket_icon_open);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.close);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.socket_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.socket_icon_offline);
                }
                break;
            case 7:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    deviceViewHolder.statusText.setText(R.string.online);
                    // The "new" camera icon is chosen only for an online camera; an offline camera
                    // always gets the offline icon.
                    if (Utils.isDeviceNew(context, device.getDeviceId())) {
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.camera_icon_new);
                    } else {
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.camera_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.camera_icon_offline);
                }
                deviceViewHolder.statusText.setVisibility(View.INVISIBLE);
                break;
            case 8:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    if (device.isSmokeAlarm()) {
                        deviceViewHolder.statusText.setText(R.string.alarm);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.smoke_icon_alarm_on);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.normal);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.smoke_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.smoke_icon_offline);
                }
                bindBatteryWarning(deviceViewHolder, device);
                break;
            case 9:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    if (device.isGasAlarm()) {
                        deviceViewHolder.statusText.setText(R.string.alarm);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.gas_icon_alarm_on);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.normal);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.gas_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.gas_icon_offline);
                }
                break;
            case 10:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    if(device.isLightOn()){
                        deviceViewHolder.statusText.setText(R.string.open);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.light_icon_on);
                    } else {
                        deviceViewHolder.statusText.setText(R.string.close);
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.light_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.light_icon_offline);
                }
                break;
            case 12:
                deviceViewHolder.batteryWarning.setVisibility(View.GONE);
                if (device.isOnline() && showOnlineState) {
                    deviceViewHolder.statusText.setText(R.string.online);
                    if (Utils.isDeviceNew(context, device.getDeviceId())) {
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.ptz_camera_icon_new);
                    } else {
                        deviceViewHolder.deviceIcon.setImageResource(R.drawable.ptz_camera_icon);
                    }
                } else {
                    deviceViewHolder.statusText.setText(R.string.offline);
                    deviceViewHolder.deviceIcon.setImageResource(R.drawable.ptz_camera_icon_offline);
                }
                deviceViewHolder.statusText.setVisibility(View.INVISIBLE);
                break;
        }
    }
    /**
     * The cut-off is inclusive: 20.0 shows the warning and 20.1 hides it. Visibility is set in
     * both branches, so recycled rows are always updated.
     */
    private void bindBatteryWarning(DeviceViewHolder deviceViewHolder, ScDevice device){
        if (device.getBatVol() <= 20.0F) {
            deviceViewHolder.batteryWarning.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.batteryWarning.setVisibility(View.GONE);
        }
    }
    /**
     * Raw comparator that casts both arguments to ScDevice and sorts in ascending static order,
     * e.g. orders 3 and 7 give -4, so 3 comes first. Collections.sort is stable, so equal orders
     * keep the query's order.
     */
    static class DeviceOrderComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ScDevice lscDv = (ScDevice) lhs;
            ScDevice rscDv = (ScDevice) rhs;
            return compareStaticOrder(lscDv, rscDv);
        }

        public int compareStaticOrder(ScDevice lscDv, ScDevice rscDv) {
            return lscDv.getStaticOrder() - rscDv.getStaticOrder();
        }

    }

    /**
     * Caches one row's child views, including the multi-sensor ones that most types keep hidden,
     * so binding needs no view lookups.
     */
    public static class DeviceViewHolder {
        TextView nameText;
        TextView statusText;
        ImageView deviceIcon;
        ImageView batteryWarning;
        ImageView multiSensorIcon;
        ImageView multiSensorIcon2;
        ImageView gatewayUpdateBadge;

        TextView temperatureText;
        TextView humidityText;
        RelativeLayout multiSensorLayout;
        public DeviceViewHolder(View view) {
            statusText = (TextView) view.findViewById(R.id.tvDeviceStatus);
            deviceIcon = (ImageView) view.findViewById(R.id.ivDeviceIcon);
            nameText = (TextView) view.findViewById(R.id.tvDeviceName);
            batteryWarning = (ImageView) view.findViewById(R.id.ivDeviceBatteryWarning);
            gatewayUpdateBadge = (ImageView) view.findViewById(R.id.gateway_update_badge);
            multiSensorLayout = (RelativeLayout) view.findViewById(R.id.rlMultiSensor);
            multiSensorIcon = (ImageView) view.findViewById(R.id.ivMultiSensorStatusIcon);
            multiSensorIcon2 = (ImageView) view.findViewById(R.id.ivMultiSensorStatusIcon2);
            temperatureText = (TextView) view.findViewById(R.id.tvMultiSensorTemperature);
            humidityText = (TextView) view.findViewById(R.id.tvMultiSensorHumidity);
        }
    }
}
