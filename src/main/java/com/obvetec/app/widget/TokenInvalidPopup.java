package com.obvetec.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvetec.app.R;

/**
 * Non-cancelable popup telling the user that the sign-in has expired; its button hands over to
 * the activity, which must implement TokenInvalidListener.
 */
public class TokenInvalidPopup extends DialogFragment {

    public interface TokenInvalidListener {
        void onTokenInvalid();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the dialog is shown, so back presses and taps outside cannot dismiss it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.token_invalid_hint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The activity cast throws ClassCastException when the activity lacks
                    // TokenInvalidListener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TokenInvalidListener) getActivity()).onTokenInvalid();
                    }
                })
                .create();
    }
}
