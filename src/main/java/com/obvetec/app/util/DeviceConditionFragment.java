package com.obvetec.app.util;

import android.content.Context;

/**
 * One instance for the app, given the application context when the app starts.
 */
public class DeviceConditionFragment {
    private static final DeviceConditionFragment instance = new DeviceConditionFragment();

    private Context context;

    public static DeviceConditionFragment getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The context is kept as long as the single instance lives, which is the whole app, so the
        // application context belongs here.
        this.context = context;
    }
}
