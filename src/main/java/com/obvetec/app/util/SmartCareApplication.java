/*
 * Sets up shared services when the process starts: the native library, DeviceConditionFragment,
 * the image loader, Bugtags crash and log tracking, and AppImpl. It also keeps the list of
 * activities that ActivityTracker maintains, so exitApp can finish them all and end the process.
 * It holds one active-activity slot and a static context activity that getSignature reads.
 */
package com.obvetec.app.util;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.goscam.app.AppImpl;
import android.os.Bundle;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orm.SugarApp;

import java.util.ArrayList;
import java.util.List;

public class SmartCareApplication extends SugarApp {
    static {
        // Runs once when the class is initialized, before onCreate, so the native library is
        // loaded before any of this class's methods run.
        System.loadLibrary("ziven-jni");
    }

    private List<Activity> startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();

        DeviceConditionFragment.getInstance().init(getApplicationContext());

        UnlimitedDiskCache cacheConfig = new UnlimitedDiskCache(
                this.getApplicationContext().getCacheDir());

        // The memory cache is 5 * 1024 * 1024 = 5,242,880 bytes, with ten loader threads and a
        // disk cache in the app's cache directory that has no size limit.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .diskCache(cacheConfig)
                .memoryCacheSize(5 * 1024 * 1024)
                .threadPoolSize(10)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 1,
                new BugtagsOptions.Builder().
                        trackingLocation(false).//是否获取位置GPS
                        trackingCrashLog(true).//是否收集crash
                        trackingConsoleLog(true).//是否收集控制台日志
                        trackingUserSteps(true).//是否收集用户操作步骤
                        build());

        AppImpl.init(this, this.getPackageName());

        // Created before the callbacks are registered, so the tracker never sees a null list.
        startedActivities = new ArrayList<>();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * A single slot: setting a new activity replaces the old one, and finishActiveActivity clears
     * it so a second call does nothing.
     */
    private Activity activeActivity;

    public void setActiveActivity(Activity activity) {
        activeActivity = activity;
    }

    public void finishActiveActivity() {
        if (activeActivity != null) {
            activeActivity.finish();
            activeActivity = null;
        }
    }

    private static Activity contextActivity;

    public static void setContextActivity(Activity activity) {
        contextActivity = activity;
    }

    /**
     * Reads the app's own package info through the activity last stored by setContextActivity and
     * returns its first signature; NameNotFoundException is printed and yields null.
     */
    public static Signature getSignature() {
        try {
            PackageInfo pi = contextActivity.getPackageManager().getPackageInfo(contextActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null) {
                return pi.signatures[0];
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void exitApp() {
        try {
            // Tracking adds an activity on its first start and removes it on destroy, so each
            // activity appears once; finish is called on each entry.
            for (Activity act : startedActivities) {
                if (act != null) {
                    act.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the process exits even if finishing an activity throws.
            System.exit(0);
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // onActivityStarted fires again each time an activity returns from being stopped,
            // which is why the contains check is needed.
            if (!startedActivities.contains(activity)) {
                startedActivities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            startedActivities.remove(activity);
        }

        /**
         * The remaining callbacks are required by the interface and left empty.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }
}
