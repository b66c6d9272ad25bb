/*
 * Checks under Robolectric that the build's manifest and resources load: the package name, the
 * app-name string, a fixed raw resource id, and that the application object is the app's own
 * Application subclass.
 */
package com.obvetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvetec.app.util.SmartCareApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildHarnessTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.obvetec.app", context.getPackageName());
        assertEquals("SmartCare", context.getString(R.string.app_name));
        // Pins the generated id of the raw notification sound, so a change in resource numbering
        // fails here.
        assertEquals(2131558405, R.raw.notification_sound);
        assertTrue(context instanceof SmartCareApplication);
    }
}
