package com.obvetec.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvetec.app.R;

/**
 * Asked when a device search ends without every device: go on to the next step anyway, or stay
 * and retry. The activity that shows it must implement DeviceFoundErrorListener.
 */
public class DeviceFoundErrorPopup extends DialogFragment {

    public interface DeviceFoundErrorListener {
        /** Go on without the devices not found. */
        void onNext2();

        void onFoundErrorCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast runs when the dialog is created. An activity without DeviceFoundErrorListener
        // throws ClassCastException here, before anything shows.
        final DeviceFoundErrorListener listener = (DeviceFoundErrorListener) getActivity();
        // Each button calls the listener and then closes the dialog, as AlertDialog buttons do by
        // default.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.device_found_error_hint)
                .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNext2();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFoundErrorCancel();
                    }
                })
                .create();
    }
}
