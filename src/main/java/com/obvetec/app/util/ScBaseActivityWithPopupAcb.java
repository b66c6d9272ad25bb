/*
 * Adds a centered custom action bar and one reusable blur popup to the base activity. onCreate
 * installs the actionbar_common layout, and the title setters look up its title view, so they only
 * work after this onCreate has run. createPopup prepares a popup that showPopup and
 * dismissCurrentPopup then act on.
 */
package com.obvetec.app.util;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.widget.BlurDialogFragment;

public class ScBaseActivityWithPopupAcb extends ScBaseActivity {
    BlurDialogFragment popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getActionBar();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar_common, null);

        LayoutParams layout = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        ab.setCustomView(view, layout);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        // Up display is off but the home button stays clickable, so subclasses still receive
        // android.R.id.home in onOptionsItemSelected.
        ab.setHomeButtonEnabled(true);
    }

    protected void setTitleText(String text) {
        ActionBar ab = getActionBar();
        View view = ab.getCustomView();
        TextView tv = (TextView) view.findViewById(R.id.actionbar_title);

        tv.setText(text);
    }

    protected void setTitleResource(int resourceId) {
        ActionBar ab = getActionBar();
        View view = ab.getCustomView();
        TextView tv = (TextView) view.findViewById(R.id.actionbar_title);

        tv.setText(resourceId);
    }

    protected void setHomeUpEnabled(boolean enabled) {
        getActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    protected void createPopup(int resourceId) {
        // An older popup that is still added is dismissed before the field is overwritten, since
        // the field is the only handle this class keeps; the new popup is not shown until
        // showPopup.
        if (popupDialog != null && popupDialog.isAdded()) {
            popupDialog.dismissAllowingStateLoss();
        }
        popupDialog = BlurDialogFragment.newInstance(resourceId);
    }

    protected void showPopup() {
        if (popupDialog != null) {
            // The tag baseActivity is fixed, so every popup shown here shares it.
            popupDialog.show(getFragmentManager(), "baseActivity");
        } else {
            Toast.makeText(ScBaseActivityWithPopupAcb.this, "Please initPopup first", Toast.LENGTH_SHORT).show();
        }
    }

    protected void dismissCurrentPopup() {
        if (popupDialog != null) {
            popupDialog.dismissAllowingStateLoss();
        } else {
            Toast.makeText(ScBaseActivityWithPopupAcb.this, "popupDialog is null", Toast.LENGTH_SHORT).show();
        }
    }


}
