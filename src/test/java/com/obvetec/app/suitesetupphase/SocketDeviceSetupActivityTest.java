/*
 * Starts SocketDeviceSetupActivity on its own with Robolectric and begins the socket search. It
 * broadcasts that a type 5 device is bound to another account. After two minutes of looper time,
 * the latest dialog should name the socket in the bound-to-another message. After that dialog is
 * dismissed, the error screen's next button asks for confirmation. Accepting it starts
 * DeviceSetupDoneActivity.
 */
package com.obvetec.app.suitesetupphase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocketDeviceSetupActivityTest {

    @Test
    public void aSocketBoundToAnotherIsToldAtTheTimeoutAndTheSuiteCanGoOnWithoutIt() {
        // setupActivity takes the screen through create, start and resume, so its views and
        // receivers exist.
        SocketDeviceSetupActivity socket = Robolectric.setupActivity(SocketDeviceSetupActivity.class);
        socket.findViewById(R.id.btSocketDeviceSetupGuideNext).performClick();
        // The broadcast arrives during the search, and the message is checked only after the
        // timeout has passed.
        socket.sendBroadcast(new Intent(Utils.ACTION_DEVICE_BOUND_TO_ANOTHER).putExtra("NewDeviceType", 5));
        // Two minutes of main looper time go by, enough for the search to time out in this flow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Dialog bound = ShadowDialog.getLatestDialog();
        assertEquals(socket.getString(R.string.device_setup_fail_bound_to_another, socket.getString(R.string.socket)),
                ((TextView) bound.findViewById(R.id.dialog_content)).getText().toString());
        bound.findViewById(R.id.button_ok).performClick();

        // Going on without the socket shows an AlertDialog, and its positive button confirms.
        socket.findViewById(R.id.btSearchSocketDeviceErrorNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation starts DeviceSetupDoneActivity, read from the shadow's next started
        // intent.
        assertEquals(DeviceSetupDoneActivity.class.getName(),
                shadowOf(socket).getNextStartedActivity().getComponent().getClassName());
    }
}
