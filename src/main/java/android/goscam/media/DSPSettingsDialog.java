/*
 * Builds a dialog with one list row per DSP parameter, from which the user reads and changes the
 * native DSP settings. The dialog and its adapter share one DSP.Configs object. show() checks
 * nativeDspState(), passes that object to nativeDspGet and refreshes the list. Each row's switch
 * or SET button writes into the object, sends the whole of it with nativeDspSet and reads it back.
 * Rows are DSPItemHolder views showing either a switch or a number field with SET and GET buttons,
 * chosen by the parameter's isSwitch and isReadOnly flags. Their widths come from static window
 * sizes set by the constructor.
 */
package android.goscam.media;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * DSP Settings dialog
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DSPSettingsDialog
{
    private AlertDialog mDlg;                   // Settings dialog
    private Adapter mAdapter;
    private DSP.Configs mConfigs = new DSP.Configs();
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Static so the static DSPItemHolder can size its children; each new dialog overwrites both
     * values.
     */
    private static int mWinWidth, mWinHeight;

    public DSPSettingsDialog(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Four fifths of the screen width, e.g. 1080 px gives 864 px.
        mWinWidth = dm.widthPixels*4/5;
        mWinHeight = dip2px(context, 260);
        // This assignment is the height used below: a third of the screen height, e.g. 1920 px
        // gives 640 px.
        mWinHeight = dm.heightPixels/3;

        // list view
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWinWidth, mWinHeight);
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(lp);

        mListView = new ListView(context);
        mListView.setLayoutParams(lp);
        mListView.setDividerHeight(dip2px(context, 10));
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        fl.addView(mListView);
        // Hands mConfigs itself to the adapter, so later writes to mConfigs and the rows read the
        // same object.
        mAdapter.updateData(mConfigs);

        mEmptyView = new TextView(context);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText("~.~ ...");
        mEmptyView.setVisibility(View.GONE);
        fl.addView(mEmptyView);

        mListView.setEmptyView(mEmptyView);

        // Cancelable, so back or an outside touch closes the dialog without calling dismiss().
        mDlg = new AlertDialog.Builder(context)
            .setTitle("").setCancelable(true)
            .setView(fl)
            .create();
    }

    public static int dip2px(Context context, int dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive results, e.g. 28
        // dip at density 1.5 is 42.0 + 0.5 = 42.5, which becomes 42 px.
        return (int)(dip*density + 0.5f);
    }

    /**
     *  Reads the current DSP parameters from native code
     */
    public void getDspConfigs()
    {
        // Does not refresh the list; the rows show new values only when the adapter is next
        // notified, as show() does.
        DSP.nativeDspGet(mConfigs);
    }

    public void show()
    {
        // Any state other than 1 shows a short toast and returns, so the dialog is not opened.
        if (DSP.nativeDspState() != 1)
        {
            Toast.makeText(mDlg.getContext(), "亲, 请先打开音频~", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown first, then values are fetched into the shared object and pushed to
        // the list.
        mDlg.show();

        DSP.nativeDspGet(mConfigs);
        mAdapter.updateData(mConfigs);

        // Done after show() because the dialog's window is set up during show(), so changing the
        // flags earlier might not last.
        mDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);    // By default the dialog window cannot take text input
        mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);// Show the keyboard
    }

    public void dismiss()
    {
        mDlg.dismiss();     // Close the dialog
    }

    /**
     * One list row. Label and value field share the top line, and the SET and GET buttons sit
     * below them.
     */
    private static class DSPItemHolder extends RelativeLayout
    {
        TextView txtLabel;
        Switch swButton;
        EditText editValue;
        Button btnSet, btnGet;
        /**
         * Set by getView on every bind, so listeners on a recycled row use the row's current
         * position to find its E_CONFIG constant.
         */
        int position;

        public DSPItemHolder(Context context)
        {
            super(context);
            txtLabel = new TextView(context);
            editValue = new EditText(context);
            editValue.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            swButton = new Switch(context);
            btnSet = new Button(context);
            btnGet = new Button(context);
            btnSet.setText("SET");
            btnGet.setText("GET");
            addViews(context);
            // Uses AbsListView.LayoutParams because the row is returned to a ListView as an item
            // view.
            setLayoutParams(new AbsListView.LayoutParams(mWinWidth, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        private void addViews(Context context)           // Add all the child views
        {
            // Label and controls each take half the window width, e.g. 864 px gives 432 px each.
            int lw = mWinWidth/2;
            int rw = mWinWidth/2;
            int h1 = dip2px(context, 28);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lw, h1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Gives the label an id so the buttons' BELOW rules can refer to it.
            txtLabel.setId(0x20150625);

            addView(txtLabel, lp);

            // EditView
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rw, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(editValue, lp1);

            // Switch
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(rw, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Uses the same right-top spot as editValue; updateUi makes only one of the two
            // visible.
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(swButton, lp2);

            // Button
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(rw, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Second line: SET on the left, GET on the right, both 8 dip below the label.
            lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp3.addRule(RelativeLayout.BELOW, txtLabel.getId());
            lp3.topMargin = dip2px(context, 8);
            addView(btnSet, lp3);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(rw, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp4.addRule(RelativeLayout.BELOW, txtLabel.getId());
            lp4.topMargin = dip2px(context, 8);
            addView(btnGet, lp4);
        }

        /**
         * value is the field read through Configs.getValue, so int fields arrive widened to float.
         */
        public void updateUi(boolean isSwitch, boolean readOnly, float value)
        {
            // getView calls setEnabled after this method, and that call sets the field's final
            // enabled state.
            editValue.setEnabled(readOnly);
            if (isSwitch)
            {
                editValue.setVisibility(View.GONE);
                btnSet.setVisibility(View.GONE);
                btnGet.setVisibility(View.GONE);
                swButton.setVisibility(View.VISIBLE);
                // Only exactly 1 checks the switch; 0, FLAG_UNUSED or any other value leaves it
                // unchecked.
                if (value == 1)
                    swButton.setChecked(true);
                else
                    swButton.setChecked(false);
            }
            else
            {
                // String.valueOf(float) always shows a decimal part, e.g. an int field holding 24
                // is shown as "24.0".
                editValue.setText(String.valueOf(value));
                editValue.setVisibility(View.VISIBLE);
                if (readOnly)  btnSet.setVisibility(View.GONE);
                else btnSet.setVisibility(View.VISIBLE);
                btnGet.setVisibility(View.VISIBLE);
                swButton.setVisibility(View.GONE);
            }
        }

        /**
         * Passes the state to each child view; the row itself is left as it is.
         */
        @Override
        public void setEnabled(boolean enabled) {
            txtLabel.setEnabled(enabled);
            editValue.setEnabled(enabled);
            btnSet.setEnabled(enabled);
            btnGet.setEnabled(enabled);
            swButton.setEnabled(enabled);
        }
    }

    private static class Adapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
    {
        /**
         * Replaced by the dialog's shared object through updateData right after construction.
         */
        private DSP.Configs configs = new DSP.Configs();            // Current configuration parameters

        public void updateData(DSP.Configs config)
        {
            // A null argument keeps the current object but still refreshes the rows.
            if (config != null)
                this.configs = config;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One row per E_CONFIG constant, 21 in all, whatever the field values are.
            return DSP.E_CONFIG.values().length;
        }

        @Override
        public Object getItem(int i) {
            return DSP.E_CONFIG.values()[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            DSPItemHolder holder;
            // A recycled row is reused as is; everything below rebinds it for position i.
            if (view == null) {
                holder = new DSPItemHolder(viewGroup.getContext());
                view = holder;
            } else {
                holder = (DSPItemHolder) view;
            }
            holder.position = i;
            // Looks up by position, matching values()[position] in the listeners; parse would give
            // agc only for a position outside 0..20.
            DSP.E_CONFIG config = DSP.E_CONFIG.parse(i);
            float strVal = configs.getValue(config);
            // Unset fields disable the whole row, e.g. agcLevel at -2015.0f casts to -2015 and
            // matches FLAG_UNUSED.
            boolean disabled = ((int) strVal == DSP.FLAG_UNUSED);

            holder.txtLabel.setText(config.label);
            // The buttons and the switch carry the row as their tag, so the shared listeners can
            // recover it.
            holder.btnSet.setTag(holder);
            holder.btnGet.setTag(holder);
            holder.btnSet.setOnClickListener(this);
            holder.btnGet.setOnClickListener(this);
            holder.swButton.setTag(holder);

            holder.swButton.setOnCheckedChangeListener(null);   // update ui first, so that setting the switch state does not fire the listener
            holder.updateUi(config.isSwitch, config.isReadOnly, strVal);
            // Reattached after updateUi, so only changes made by the user reach onCheckedChanged.
            holder.swButton.setOnCheckedChangeListener(this);

            // Applied after updateUi, so a row with a set value is enabled even though updateUi
            // passed readOnly to the field.
            holder.setEnabled(!disabled);
            return view;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {      // Switch toggled
            DSPItemHolder holder = (DSPItemHolder) button.getTag();
            DSP.E_CONFIG config = DSP.E_CONFIG.values()[holder.position];
            // On becomes 1 and off becomes 0, matching the value == 1 test in updateUi.
            configs.setValue(config, checked ? 1:0);
            update();
        }

        private void update()
        {
            // Sends the whole object, not just the changed field, then reads it back into the same
            // object and rebinds all rows so they show what nativeDspGet reports.
            DSP.nativeDspSet(configs);
            DSP.nativeDspGet(configs);
            notifyDataSetChanged();

        }

        @Override
        public void onClick(View view)
        {
            DSPItemHolder holder = (DSPItemHolder) view.getTag();
            DSP.E_CONFIG config = DSP.E_CONFIG.values()[holder.position];
            Button btn = (Button) view;
            // The button is identified by its text; any button other than "SET" is treated as GET.
            if (btn.getText().equals("SET"))
            {
                // An empty or malformed field is ignored; the input type allows signed decimal
                // values, so negative dB values can be typed.
                try {
                    configs.setValue(config, Float.parseFloat(holder.editValue.getText().toString()));
                } catch (NumberFormatException e) {
                    return;
                }
                // Reached only after a successful parse.
                update();
            }
            else
            {
                // GET sends nothing; it re-reads into the shared object and rebinds every row, not
                // only this one.
                DSP.nativeDspGet(configs);
                notifyDataSetChanged();
            }
        }
    }
}
