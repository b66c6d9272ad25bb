package com.obvetec.app.loginphase;

import android.os.Bundle;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;

/**
 * It is used for displaying copy right information.
 */
public class CopyRightActivity extends ScBaseActivityWithPopupAcb {
    TextView copyRightText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_right);
        setHomeUpEnabled(true);
        setTitleResource(R.string.smartcare_copyright);

        // This lookup has to come after setContentView, or findViewById finds no view.
        copyRightText = (TextView)findViewById(R.id.tvCopyRightText);
        copyRightText.setText(Utils.getCopyRightText(this));
    }
}
