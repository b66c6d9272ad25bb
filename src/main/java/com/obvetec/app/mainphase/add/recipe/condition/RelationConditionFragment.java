/*
 * Shows one list row per condition type for a device and hands the picked type back to the hosting
 * activity as a result. The protected fields are set before the fragment is attached.
 * onActivityCreated then binds ConditionAdapter, whose getView builds each row's description and,
 * for measurement types, a value box. A TextWatcher on that box and the row's ResultClickListener
 * share contentValue and savedValue on the fragment. The click validates the number, puts the
 * type, device id and text into an Intent, sets a result and finishes the activity.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.devicetype.EventMessages;

import com.obvetec.app.R;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.List;

public class RelationConditionFragment extends ListFragment {
    /**
     * Created in onActivityCreated, so it is null before that callback.
     */
    protected ConditionAdapter adapter;
    /**
     * Condition codes, one per list row. getCount and every position lookup index into it, so it
     * must be set before the list is shown.
     */
    protected List<Integer> conditionTypes;
    /**
     * Text of the most recently edited or clicked value box. It is shared by all rows and sent as
     * the content extra.
     */
    protected String contentValue;
    protected String deviceUuid;
    /**
     * Value loaded into the measurement row whose type equals triggerType; for type 263 it holds
     * seconds. Typing in any value box overwrites it.
     */
    protected String savedValue;
    /**
     * 1 or 3 describes rows as events; 2 or 4 describes them as commands and takes the command
     * path in getTargetName.
     */
    protected int triggerOrAction;
    /**
     * Condition code of the saved value. It is compared with each row's type to pick the prefilled
     * row, and checked against -254 in getTargetName.
     */
    protected int triggerType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * For command targets (2 or 4) the title is the device's stored name, except that triggerType
     * -254 gives the message string when a context is present. Otherwise device type 6 gives the
     * fixed text Mobile and any other type gives the stored name. Example: triggerOrAction 1 with
     * deviceType 6 returns Mobile without a database lookup.
     */
    public String getTargetName(Context context, byte deviceType) {
        String targetName;
        if (Utils.isDebug) {
            AppLog.logDebug("BaseRelationList", "getDeviceName mTriggerType=" + this.triggerType + ",mTriggerOrAction=" + this.triggerOrAction);
        }
        if (this.triggerOrAction == 2 || this.triggerOrAction == 4) {
            if (this.triggerType == -254) {
                if (context != null) {
                    targetName = context.getString(R.string.message);
                } else {
                    // Without a context the string resource cannot be read, so this case falls
                    // back to the stored device name.
                    AppLog.logDebug("jdoe", "getActivity() is null");
                    targetName = DbHelper.getDeviceById(this.deviceUuid).getDeviceName();
                }
            } else {
                targetName = DbHelper.getDeviceById(this.deviceUuid).getDeviceName();
            }
        } else if (deviceType == 6) {
            targetName = "Mobile";
        } else {
            targetName = DbHelper.getDeviceById(this.deviceUuid).getDeviceName();
        }
        return targetName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view replaces ListFragment's default layout.
        View view = inflater.inflate(R.layout.fragment_relation_conditon_socket, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate because its inflater needs the activity. The list is
        // filled only after this call.
        this.adapter = new ConditionAdapter(getActivity());
        setListAdapter(this.adapter);
    }

    /**
     * Reads the fragment's fields on every getView call, so changes to them appear when rows are
     * rebuilt.
     */
    public class ConditionAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ConditionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return RelationConditionFragment.this.conditionTypes.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            // Rows carry no item object or id; selection goes through each row's add button
            // listener.
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppLog.logDebug("DoorFragment", "getView,position = " + position);
            final boolean isMeasurementEvents = EventMessages.isMeasurementEvent(RelationConditionFragment.this.conditionTypes.get(position).intValue());
            ConditionViewHolder holder = new ConditionViewHolder();
            View convertView2 = this.inflater.inflate(R.layout.list_item_relation_input_condition, (ViewGroup) null);
            holder.valueEdit = (EditText) convertView2.findViewById(R.id.ETvalue);
            holder.infoText = (TextView) convertView2.findViewById(R.id.TVconditionInfo);
            holder.addButton = (ImageButton) convertView2.findViewById(R.id.IBaddCondition);
            holder.relationKindText = (TextView) convertView2.findViewById(R.id.TVrelationKind);
            convertView2.setTag(holder);
            String conditionDescription = null;
            // Any other triggerOrAction leaves the description null, which shows as empty info
            // text.
            if (RelationConditionFragment.this.triggerOrAction == 1 || RelationConditionFragment.this.triggerOrAction == 3) {
                conditionDescription = EventMessages.describeEvent(RelationConditionFragment.this.conditionTypes.get(position).intValue(), RelationConditionFragment.this.getActivity());
            } else if (RelationConditionFragment.this.triggerOrAction == 2 || RelationConditionFragment.this.triggerOrAction == 4) {
                conditionDescription = EventMessages.describeCommand(RelationConditionFragment.this.conditionTypes.get(position).intValue(), RelationConditionFragment.this.getActivity());
            }
            holder.infoText.setText(conditionDescription);
            ResultClickListener resultClickListerner = new ResultClickListener(position);
            holder.addButton.setOnClickListener(resultClickListerner);
            // The button carries its row's EditText as its tag, so the click listener can read
            // that row's typed value.
            holder.addButton.setTag(holder.valueEdit);
            // Only measurement types get a visible value box and unit label. Other rows keep the
            // value box as the layout declares it and are chosen with the button alone.
            if (isMeasurementEvents) {
                // Prefills only the row whose type matches triggerType, and only when a saved
                // value exists.
                if (RelationConditionFragment.this.savedValue != null && !RelationConditionFragment.this.savedValue.isEmpty() && RelationConditionFragment.this.triggerType == RelationConditionFragment.this.conditionTypes.get(position).intValue()) {
                    // Type 263 is shown in minutes but stored in seconds
                    if (RelationConditionFragment.this.conditionTypes.get(position).intValue() == 263) {
                        // Example: a saved 300 shows 5. Integer division drops leftover seconds,
                        // so 90 shows 1. A non-numeric saved value throws NumberFormatException
                        // here.
                        RelationConditionFragment.this.contentValue = String.valueOf(Integer.valueOf(RelationConditionFragment.this.savedValue).intValue() / 60);
                    } else {
                        RelationConditionFragment.this.contentValue = RelationConditionFragment.this.savedValue;
                    }
                    holder.valueEdit.setText(RelationConditionFragment.this.contentValue);
                }
                // 0 is View.VISIBLE. Type 263 gets a minutes label, 1281 and 1282 get a percent
                // label, and other measurement types keep the label's layout text.
                holder.relationKindText.setVisibility(0);
                if (RelationConditionFragment.this.conditionTypes.get(position).intValue() == 263) {
                    holder.relationKindText.setText(R.string.relationTriggerMins);
                } else if (RelationConditionFragment.this.conditionTypes.get(position).intValue() == 1282 || RelationConditionFragment.this.conditionTypes.get(position).intValue() == 1281) {
                    holder.relationKindText.setText(R.string.relationPercent);
                }
                holder.valueEdit.setVisibility(0);
                holder.valueEdit.addTextChangedListener(new TextWatcher() {
                    @Override // android.text.TextWatcher
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override // android.text.TextWatcher
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override // android.text.TextWatcher
                    public void afterTextChanged(Editable editable) {
                        // An edit in any row replaces the shared contentValue, not only in the row
                        // later clicked.
                        RelationConditionFragment.this.contentValue = editable.toString();
                        // An empty box leaves savedValue unchanged.
                        if (RelationConditionFragment.this.contentValue != null && RelationConditionFragment.this.contentValue.length() >= 1) {
                            if (RelationConditionFragment.this.conditionTypes.get(position).intValue() == 263) {
                                // A lone sign cannot parse as an integer, so the box is cleared.
                                // Clearing re-enters this method with empty text, which then
                                // changes only contentValue.
                                if (RelationConditionFragment.this.contentValue.equals("-") || RelationConditionFragment.this.contentValue.equals("+")) {
                                    editable.clear();
                                    return;
                                }
                                try {
                                    int value = Integer.valueOf(RelationConditionFragment.this.contentValue).intValue();
                                    // Converts minutes to seconds: typing 5 stores 300. The
                                    // multiplication is in int, so inputs above 35791394 wrap.
                                    RelationConditionFragment.this.savedValue = String.valueOf(value * 60);
                                } catch (NumberFormatException e) {
                                    AppLog.logError("DoorFragment", "jdoe onClick Integer.valueOf(mContentValue) NumberFormatException ex=" + e.getLocalizedMessage());
                                    // Clearing on a parse failure also empties the box the user
                                    // sees and re-runs this watcher with empty text.
                                    editable.clear();
                                    return;
                                } catch (Exception e2) {
                                    AppLog.logError("DoorFragment", "jdoe onClick Integer.valueOf(mContentValue) Exception ex=" + e2.getLocalizedMessage());
                                    editable.clear();
                                    return;
                                }
                            } else {
                                // Other measurement types store the text as typed; range checks
                                // happen only on click.
                                RelationConditionFragment.this.savedValue = RelationConditionFragment.this.contentValue;
                            }
                        }
                        AppLog.logDebug("DoorFragment", "jdoe afterTextChanged this=" + RelationConditionFragment.this);
                        AppLog.logDebug("DoorFragment", "jdoe afterTextChanged mContentValue=" + RelationConditionFragment.this.contentValue);
                    }
                });
            }
            return convertView2;
        }
    }

    /**
     * Validates the row's typed value for measurement types, then returns the chosen type to the
     * calling activity and closes it.
     */
    private class ResultClickListener implements View.OnClickListener {
        int position;

        public ResultClickListener(int position) {
            this.position = position;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View arg0) {
            // Non-measurement rows skip validation and send whatever contentValue holds, which may
            // be null or come from another row's edit or prefill.
            if (EventMessages.isMeasurementEvent(RelationConditionFragment.this.conditionTypes.get(this.position).intValue())) {
                // Reads this row's own box through the tag set in getView, so the value sent
                // belongs to the clicked row.
                RelationConditionFragment.this.contentValue = ((EditText) arg0.getTag()).getText().toString();
                AppLog.logDebug("DoorFragment", "jdoe onClick this=" + RelationConditionFragment.this);
                AppLog.logDebug("DoorFragment", "jdoe onClick mContentValue=" + RelationConditionFragment.this.contentValue);
                // An empty box leaves the activity open with no result and no feedback.
                if (RelationConditionFragment.this.contentValue == null || RelationConditionFragment.this.contentValue.length() < 1) {
                    return;
                }
                try {
                    int value = Integer.valueOf(RelationConditionFragment.this.contentValue).intValue();
                    // Out-of-range values return without a result. 1281 and 1282 must be 0 to 100,
                    // 1025 and 1026 must be -128 to 127 (128 is rejected), and 263 may not be 0.
                    // Other measurement types accept any int.
                    if (RelationConditionFragment.this.conditionTypes.get(this.position).intValue() == 1282 || RelationConditionFragment.this.conditionTypes.get(this.position).intValue() == 1281) {
                        if (value > 100 || value < 0) {
                            return;
                        }
                    } else if (RelationConditionFragment.this.conditionTypes.get(this.position).intValue() == 1025 || RelationConditionFragment.this.conditionTypes.get(this.position).intValue() == 1026) {
                        if (value > 127 || value < -128) {
                            return;
                        }
                    } else if (RelationConditionFragment.this.conditionTypes.get(this.position).intValue() == 263 && value == 0) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    // Text that is not an integer, or is too large for int, ends the click after
                    // logging.
                    AppLog.logError("DoorFragment", "jdoe onClick Integer.valueOf(mContentValue) NumberFormatException ex=" + e.getLocalizedMessage());
                    return;
                } catch (Exception e2) {
                    AppLog.logError("DoorFragment", "jdoe onClick Integer.valueOf(mContentValue) Exception ex=" + e2.getLocalizedMessage());
                    return;
                }
            }
            // The type extra is an Integer, and content is the raw text, so for 263 it carries
            // minutes, not the seconds in savedValue.
            Intent intent = new Intent();
            intent.putExtra("type", RelationConditionFragment.this.conditionTypes.get(this.position));
            intent.putExtra("deviceUUID", RelationConditionFragment.this.deviceUuid);
            intent.putExtra("content", RelationConditionFragment.this.contentValue);
            // -1 is Activity.RESULT_OK, so the caller receives success before the activity
            // finishes.
            RelationConditionFragment.this.getActivity().setResult(-1, intent);
            RelationConditionFragment.this.getActivity().finish();
        }
    }

    /**
     * Holds a row's views. It is set as the row tag, but getView builds a new holder on each call
     * rather than reading it back.
     */
    public final class ConditionViewHolder {
        public ImageButton addButton;
        public TextView infoText;
        public TextView relationKindText;
        public EditText valueEdit;

        public ConditionViewHolder() {
        }
    }
}
