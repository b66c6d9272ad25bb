/*
 * Fetches the gateway's time logs for a time range and a recipe name and hands them to the caller
 * through a ResultCallback, using a singleton bound to the first context it receives.
 */
package app.manager;

import android.content.Context;

import app.frame.legacy.LegacyLongByteFrame;
import app.gateway.CommandEngine;
import app.gateway.ReplyResult;
import app.timelog.TimeLog;

import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class TimeLogManager {
    private static TimeLogManager instance = null;
    private Context context;

    private TimeLogManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context argument.
     */
    public static TimeLogManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeLogManager(context);
        }
        return instance;
    }

    /**
     * Sends start, end, the fixed prefix byte 0x02 and the recipe name in one frame. On a reply,
     * the total count is cast to int and sent through onWarning before onSuccess receives the logs
     * of that reply. callback must be non-null.
     */
    public void getGatewayTimeLogs(long startTime, long endTime, String recipeName, final ResultCallback<ArrayList<TimeLog>> callback) {
        byte namePrefix = 0x02;
        LegacyLongByteFrame msg = new LegacyLongByteFrame(startTime, endTime, namePrefix, recipeName);
        CommandEngine.send(context, msg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult t) {

                int totalCount = (int) t.getRecipeList().getTotalCount();
                AppLog.logDebug("TimeLogManager", "getGateWayTimeLogs onSuccess totalCount=" + totalCount);
                AppLog.logDebug("TimeLogManager", "getGateWayTimeLogs onSuccess Count=" + t.getRecipeList().getCount());
                ArrayList<TimeLog> gatewayTimeLogs = t.getRecipeList().getLogs();
                callback.onWarning(totalCount, "totalCount");
                callback.onSuccess(gatewayTimeLogs);
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("TimeLogManager", "getGateWayTimeLogs logMsg errorCode=" + code + ",errorMsg=" + message);
                callback.onError(code, message);
            }
        });
    }

}
