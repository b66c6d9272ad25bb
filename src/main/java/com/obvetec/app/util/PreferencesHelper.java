/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed getters and setters
 * for strings, ints, longs and booleans. Every call looks the file up by name again. Every write
 * uses commit, which writes synchronously on the calling thread and returns whether it succeeded.
 */
package com.obvetec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    /**
     * The field is public, not final, and read on every call, so assigning it sends all later
     * reads and writes to a different file.
     */
    public static String PREFS_NAME = "SmartCare";

    /**
     * Each put commits a single key, so storing several keys this way costs one disk write per
     * key.
     */
    public static boolean putStringPref(Context context, String preferenceName, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preferenceName, value);

        return editor.commit();
    }

    public static String getStringPref(Context context, String preferenceName, String defValue) {
        String prefValue;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefValue = preferences.getString(preferenceName, defValue);

        return prefValue;
    }

    public static boolean putIntPref(Context context, String preferenceName, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceName, value);

        return editor.commit();
    }

    /**
     * Getters return the default only when the key is absent; a key stored under another type
     * makes the getter throw ClassCastException.
     */
    public static int getIntPref(Context context, String preferenceName, int defValue) {
        int prefValue;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefValue = preferences.getInt(preferenceName, defValue);

        return prefValue;
    }

    public static boolean putLongPref(Context context, String preferenceName, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(preferenceName, value);

        return editor.commit();
    }

    /**
     * A stored -1 reads the same as a missing key.
     */
    public static long getLongPrefOrMinusOne(Context context, String preferenceName) {
        return getLongPref(context, preferenceName, -1);
    }

    public static long getLongPref(Context context, String preferenceName, long defValue) {
        long prefValue;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefValue = preferences.getLong(preferenceName, defValue);

        return prefValue;
    }

    public static boolean putBooleanPref(Context context, String preferenceName, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceName, value);

        return editor.commit();
    }

    /**
     * A stored false reads the same as a missing key.
     */
    public static boolean getBooleanPrefOrFalse(Context context, String preferenceName) {
        return getBooleanPref(context, preferenceName, false);
    }

    public static boolean getBooleanPref(Context context, String preferenceName, boolean defValue) {
        boolean prefValue;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefValue = preferences.getBoolean(preferenceName, defValue);

        return prefValue;
    }

}
