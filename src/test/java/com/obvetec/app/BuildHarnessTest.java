package com.obvetec.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// util.SmartCareApplication joins the build with the start issue; until then a plain Application hosts the test
@Config(application = android.app.Application.class)
public class BuildHarnessTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.obvetec.app", context.getPackageName());
        assertEquals("SmartCare", context.getString(R.string.app_name));
        assertEquals(2131558405, R.raw.notification_sound);
    }
}
