/*
 * Builds MQTT topic strings of the form app/<appId>/<kind> for commands, results, pushes and
 * replies, so an app id of 42 gives app/42/commands. The get variants take the id from
 * SDKManager.appId, and the broadcast topic is fixed.
 */
package app.gateway;

import android.content.Context;

import app.manager.SDKManager;

public class TopicNames {
    public static String buildCommandTopic(String appId) {
        return "app/" + appId + "/commands";
    }

    public static String buildResultTopic(String appId) {
        return "app/" + appId + "/results";
    }

    public static String buildPushTopic(String appId) {
        return "app/" + appId + "/pushes";
    }

    public static String buildReplyTopic(String appId) {
        return "app/" + appId + "/replies";
    }

    /**
     * The context is not read; the id is SDKManager.appId at call time, and a null id appears as
     * the text null.
     */
    public static String getCommandTopic(Context context) {
        return buildCommandTopic(SDKManager.appId);
    }

    public static String getResultTopic(Context context) {
        return buildResultTopic(SDKManager.appId);
    }

    public static String getPushTopic(Context context) {
        return buildPushTopic(SDKManager.appId);
    }

    public static String getReplyTopic(Context context) {
        return buildReplyTopic(SDKManager.appId);
    }

    public static String getBroadcastTopic() {
        return "broadcast/app/android/1";
    }
}
