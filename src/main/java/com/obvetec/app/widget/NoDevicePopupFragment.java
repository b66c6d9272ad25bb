package com.obvetec.app.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obvetec.app.R;

/**
 * Tells that the home has no device of the type a recommended recipe needs, and offers to buy one
 * or to go back. The activity that shows it must implement PopupActionListener.
 */
public class NoDevicePopupFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Neither button dismisses the popup; the listener must close it.
     */
    public interface PopupActionListener {

        /**
         * The buy button.
         */
        void onNext2();

        /**
         * The cancel button.
         */
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do nothing, so the user has to press one of the two
        // buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed before the dialog's content is set. The transparent window
        // lets the layout draw its own background.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_no_device_popup, container);
        view.findViewById(R.id.btNoDeviceBuy).setOnClickListener(this);
        view.findViewById(R.id.btNoDeviceCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The activity is cast on every click and throws ClassCastException without
        // PopupActionListener. Clicks on any other id are ignored.
        switch (view.getId()) {
            case R.id.btNoDeviceBuy:
                ((PopupActionListener) getActivity()).onNext2();
                break;
            case R.id.btNoDeviceCancel:
                ((PopupActionListener) getActivity()).onCancel();
                break;
        }
    }
}
