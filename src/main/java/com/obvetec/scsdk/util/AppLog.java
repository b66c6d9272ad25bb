/*
 * Static logging front end: each call first compares the shared level against a per-severity
 * threshold, then sends the prefixed message to a log4j Logger or to android.util.Log, depending
 * on useLog4j. Both switches are public mutable statics, so setting them changes output for every
 * caller at once.
 */
package com.obvetec.scsdk.util;

import android.util.Log;

import org.apache.log4j.Logger;

public class AppLog {
    private static String tagPrefix = "";
    private static final Logger logger = Logger.getLogger(AppLog.class);

    /**
     * 日志级别，数值越大输出越多
     */
    public static int level = 4;

    /**
     * 是否使用Log4j日志库
     */
    public static boolean useLog4j;

    /**
     * Info needs level 5 or more, so with the default of 4 info messages are dropped while debug
     * and above still go out.
     */
    public static void logInfo(String tag, String msg) {
        if (level < 5) {
            return;
        }

        // log4j takes no separate tag, so the tag is joined to the message with a colon: tag "Net"
        // and msg "ok" give "Net:ok".
        if (useLog4j) {
            logger.info(tagPrefix + tag + ":" + msg);
        } else {
            Log.i(tagPrefix + tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (level < 4) {
            return;
        }

        if (useLog4j) {
            logger.debug(tagPrefix + tag + ":" + msg);
        } else {
            Log.d(tagPrefix + tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (level < 3) {
            return;
        }

        if (useLog4j) {
            logger.warn(tagPrefix + tag + ":" + msg);
        } else {
            Log.w(tagPrefix + tag, msg);
        }
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        if (level < 3) {
            return;
        }

        if (useLog4j) {
            logger.warn(tagPrefix + tag + ":" + msg);
        } else {
            Log.w(tagPrefix + tag, msg);
        }
    }

    /**
     * Error has the lowest threshold: level 2 or higher lets it through, and 1 or less silences
     * every method here.
     */
    public static void logError(String tag, String msg) {
        if (level < 2) {
            return;
        }

        if (useLog4j) {
            logger.error(tagPrefix + tag + ":" + msg);
        } else {
            Log.e(tagPrefix + tag, msg);
        }
    }

    public static void logErrorWithThrowable(String tag, String s, Throwable tr) {
        if (level < 2) {
            return;
        }

        if (useLog4j) {
            logger.error(tagPrefix + tag + ":" + s);
        } else {
            Log.e(tagPrefix + tag, s);
        }
    }
}
