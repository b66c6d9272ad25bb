/*
 * Shows a non-cancelable dialog with a title, a body text and one button. The texts given to
 * setTexts are copied into the views only in onCreateView, so they must be set before the dialog
 * is shown. Later calls do not change a dialog already on screen. The button forwards to
 * ConfirmListener, and the dialog itself never calls dismiss.
 */
package com.obvetec.app.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvetec.app.R;

public class OneButtonDialog extends DialogFragment
        implements View.OnClickListener {
    private View rootView;
    private Button confirmButton;
    private String titleText;
    private String contentText;

    private ConfirmListener confirmListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.dialog_one_button, container);

        confirmButton = (Button) rootView.findViewById(R.id.button_ok);
        confirmButton.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(titleText);
        ((TextView) rootView.findViewById(R.id.dialog_content)).setText(contentText);

        return rootView;
    }

    public interface ConfirmListener {
        void onConfirm();
    }


    /**
     * Only stores the strings. The views read them when they are created.
     */
    public void setTexts(String title, String content) {
        this.titleText = title;
        this.contentText = content;
    }

    /**
     * Without a listener a tap does nothing, and because the dialog is not cancelable it stays
     * open.
     */
    @Override
    public void onClick(View v) {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
