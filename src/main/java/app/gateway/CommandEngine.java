/*
 * Sends command packets over MQTT and routes incoming MQTT messages by topic. send files each
 * command's subtype under its decimal id, together with an optional reply callback and any request
 * fields the reply parser needs, then publishes the packet bytes on the command topic.
 * parseMessage later hands reply-topic payloads to RepliesParser and push-topic payloads to
 * PushesParser, and decodes broadcast payloads into an AppVersion. Pushes whose first byte has its
 * high bit set are acknowledged on the result topic. The two static maps are shared between
 * sending and reply handling and are guarded by locking on each map itself.
 */
package app.gateway;

import android.content.Context;
import android.text.TextUtils;

import app.frame.text.DeviceDataFrame;
import app.frame.text.SingleTextFrame;
import app.frame.text.TextByteAccessorFrame;
import app.frame.text.TextListFrame;
import app.manager.NotificationCenter;
import app.manager.ResultCallback;
import app.packet.Packet2;

import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class CommandEngine {
    /**
     * Subtype of each sent command, keyed by the decimal string of its packet id; getCommandType
     * reports -1 for ids never stored.
     */
    private static Map<String, Byte> commandTypes = new HashMap<String, Byte>();

    /**
     * Callbacks awaiting a reply, keyed like commandTypes; only extended packets sent with a
     * non-null callback are entered here.
     */
    private static Map<String, ResultCallback<ReplyResult>> replyCallbacks = new HashMap<String, ResultCallback<ReplyResult>>();

    /**
     * Returns the id string under which the command's type, callback and request fields were
     * filed, or null when msg is null and nothing is sent. Everything is filed before publishing,
     * so reply handling can find it when the reply arrives. A skipped or failed publish is only
     * logged, and the id is still returned.
     */
    public static String send(Context context, Packet2 msg, ResultCallback<ReplyResult> replyCallback) {
        AppLog.logDebug("CommandEngine", "send");
        if (msg == null) {
            AppLog.logError("CommandEngine", "send msg is null");
            return null;
        }
        // Example: a packet with id 1234 is filed under the key "1234".
        String cmdIdStr = String.valueOf(msg.getId());
        AppLog.logDebug("CommandEngine", "send cmdIdStr=" + cmdIdStr);
        putCommandType(cmdIdStr, msg.getSubtype());
        if (msg.isExtended() && replyCallback != null) {
            AppLog.logDebug("CommandEngine", "send msg.isHasReply" + msg.isExtended());
            putReplyCallback(cmdIdStr, replyCallback);
        }
        if (msg.isExtended()) {
            // remember request data that the reply parser needs later
            byte commandType = msg.getSubtype();
            // Each case casts msg to the frame class it expects for that subtype, so a packet
            // whose class does not match its subtype throws ClassCastException here, before
            // anything is published.
            switch (commandType) {
                case -39:{
                    RepliesParser.putCameraImageUuid(cmdIdStr, ((TextListFrame) msg).getCameraId());
                }break;
                case -48:{
                    RepliesParser.putDeviceUuid(cmdIdStr, ((SingleTextFrame)msg).getDeviceUuid());
                }break;
                case -53:{
                    TextByteAccessorFrame cmd=(TextByteAccessorFrame)msg;
                    RepliesParser.putManagedFamily(cmdIdStr, cmd.getGatewayUuid(),cmd.getNickname(),cmd.getMemberType());
                }break;
                case -56:{
                    DeviceDataFrame cmd=(DeviceDataFrame)msg;
                    // Only action 3 (delete) records the recipe id: its reply has no body.
                    if (cmd.getAction()==3){
                        RepliesParser.putRecipeId(cmdIdStr, cmd.getRecipeId());
                    }
                }break;
                default:break;
            }
        }
        // Runs whether or not the packet is extended, so a non-extended SingleTextFrame of this
        // subtype also records its device uuid; the instanceof check keeps other classes out.
        if (msg.getSubtype() == -48 && msg instanceof SingleTextFrame){
            RepliesParser.putDeviceUuid(cmdIdStr, ((SingleTextFrame)msg).getDeviceUuid());
        }
        byte[] content = msg.toBytes();
        publishMessage(context, content);
        return cmdIdStr;
    }

    /**
     * Dispatches by exact topic match; a topic matching none of the three is dropped without a log
     * entry. The push and reply topic names are looked up from the context on every call.
     */
    public static void parseMessage(Context context, String topic, MqttMessage message) {
        AppLog.logDebug("CommandEngine", "parse topic=" + topic + ", message="
                + (message == null ? null : Utils.toHexString(message.getPayload())));
        if (TextUtils.isEmpty(topic) == true || message == null) {
            AppLog.logError("CommandEngine", "parse topic is empty or message is null, abort!");
            return;
        }
        ClientRegistry mClientRegistry = ClientRegistry.getInstance(context);
        // Parsing stops when no client is registered under this handle, because every parser below
        // receives the client.
        ConnectionStatusMessage client = mClientRegistry.getClient("SmartCareAndroidClientHandle");
        if (client == null) {
            AppLog.logError("CommandEngine", "[orin] CommandEngine.parse connection is null, abort!");
            return;
        }
        byte[] content = message.getPayload();

        if (topic.equals(TopicNames.getPushTopic(context))) {
            AppLog.logDebug("CommandEngine", "parse topic= getCurrentSubscribePushesChannel");
            parsePushesCommand(context, client, content);
        } else if (topic.equals(TopicNames.getReplyTopic(context))) {
            AppLog.logDebug("CommandEngine", "parse topic= getCurrentSubscribeRepliesChannel");
            RepliesParser.parseReply(context, client, content);
        } else if (topic.equals(TopicNames.getBroadcastTopic())){
            AppLog.logDebug("CommandEngine", "parse topic= getBroadcastChannel");
            parseBroadcastCommand(context, client, content, 0);
        }

    }

    /**
     * publicMessage
     *
     * @param context   context
     * @param msgToSend msgToSend
     */
    private static void publishMessage(Context context, byte[] msgToSend) {
        String topic = TopicNames.getCommandTopic(context);
        AppLog.logDebug("CommandEngine", "publicMessage topic:" + topic);

        // QoS 2 asks for exactly-once delivery, and retained false keeps the broker from storing
        // the command for later subscribers.
        int qos = 2;
        boolean retained = false;

        // Get the connection identifier for this client
        String clientHandle = "SmartCareAndroidClientHandle";
        // Label and topic passed to the action listener together with the client handle.
        String[] topics = {"Publish payload", topic};

        // Send the message using MQTT
        ClientRegistry mClientRegistry = ClientRegistry.getInstance(context);
        ConnectionStatusMessage client = mClientRegistry.getClient(clientHandle);
        // Publishing is skipped when the client is missing or not connected; only a log entry
        // records it, and the caller gets no signal.
        if (client == null || (client != null && client.isConnected() == false)) {
            AppLog.logError("CommandEngine", "[orin] CommandEngine.publishMessage connection is null");
            return;
        }
        try {
            // The listener is told the outcome of the publish; the catch blocks below see only
            // exceptions thrown while issuing the call.
            client.getMqttClient().publish(topic, msgToSend, qos, retained, null,
                    new MqttActionListener(context, MqttActionListener.Action.PUBLISH,
                            clientHandle, topics));
            AppLog.logDebug("CommandEngine", "PUBLISH:" + Utils.toHexString(msgToSend));

        } catch (MqttSecurityException e) {
            AppLog.logErrorWithThrowable("CommandEngine",
                    "Failed to publish a messged from the client with the handle orin", e);
        } catch (MqttException e) {
            AppLog.logErrorWithThrowable("CommandEngine",
                    "Failed to publish a messged from the client with the handle orin", e);
        }
    }

    /**
     * parse command
     *
     * @param context   context
     * @param client    client
     * @param msgByte msgByte
     */
    private static void parsePushesCommand(Context context, ConnectionStatusMessage client, byte[] msgByte) {
        if (msgByte == null || msgByte.length < 1) {
            AppLog.logError("CommandEngine", "parsePushesCommand message is empty, abort!");
            return;
        }
        // The low seven bits give the command type and the high bit asks for an acknowledgement.
        // For example, a first byte of 0xDA gives 0xDA & 0x7F = 90 with needReply true, while 0x5A
        // gives 90 with needReply false.
        byte commandType = (byte) (msgByte[0] & 0X7F);
        boolean needReply = false;
        if ((msgByte[0] & 0X80) == 0X80) {
            needReply = true;
        }
        AppLog.logDebug("CommandEngine", "parsePushesCommand commandType=" + commandType + ",needReply=" + needReply);
        // Types other than 90 and 91 are ignored, but they are still acknowledged below when the
        // high bit is set.
        switch (commandType) {
            // push device cmd
            case 90:
                PushesParser.parsePushDeviceData(msgByte, client, commandType, context, needReply);
                break;

            // push app cmd
            case 91:
                PushesParser.parsePushAppData(msgByte, client, commandType, context, needReply);
                break;

            default:
                break;
        }
        // The acknowledgement goes out after the parser has run. It needs at least four bytes
        // because it copies indices 2 and 3, so a shorter push that asks for a reply is only
        // logged.
        if (needReply && msgByte.length < 4) {
            AppLog.logError("CommandEngine", "parsePushesCommand message too short to reply");
        } else if (needReply) {
            // acknowledge with bytes 2-3 of the push and a trailing zero
            byte[] responseCommand = {msgByte[2], msgByte[3], (byte) 0x00};
            replyMessage(context, responseCommand);
        }
    }

    /**
     *
     * @param msgByte   msg
     * @param offset  position in msgByte where the version data starts
     */
    public static void parseBroadcastCommand(Context context, ConnectionStatusMessage client, byte[] msgByte , int offset) {
        AppLog.logDebug("CommandEngine", "[orin] parseBroadcastCommand");
        int _offset =offset;
        // The fixed header needs five bytes from offset: four for the version number and one for
        // priority. For example, a 12-byte message with offset 2 passes, and its strings start at
        // index 7.
        if (msgByte == null || offset < 0 || msgByte.length - offset < 5) {
            AppLog.logError("CommandEngine", "parseBroadcastCommand message too short, abort!");
            return;
        }
        long versionNum = PacketParser.readIntAsLong(msgByte, _offset);
        _offset+=4;
        byte priority = msgByte[_offset];
        _offset++;
        PacketParser.StringResult apkUrl;
        PacketParser.StringResult checksum;
        PacketParser.StringResult versionName;
        PacketParser.StringResult changLog;
        try {
            // Offset advances by each result's consumed count, so the next string starts right
            // after the previous one; the last string needs no advance.
            apkUrl = PacketParser.readString(msgByte, _offset);
            _offset+=apkUrl.consumed;
            checksum = PacketParser.readString(msgByte, _offset);
            _offset+=checksum.consumed;
            versionName = PacketParser.readString(msgByte, _offset);
            _offset+=versionName.consumed;
            changLog = PacketParser.readString(msgByte, _offset);
        } catch (IndexOutOfBoundsException e) {
            AppLog.logErrorWithThrowable("CommandEngine", "parseBroadcastCommand malformed message, abort!", e);
            return;
        }
        /* 版本信息,发送广播 */
        AppVersion version = new AppVersion(versionNum, priority, apkUrl.text, checksum.text, versionName.text, changLog.text);
        // Listeners are notified only after all four strings have been read.
        NotificationCenter.getInstance(context).notifyCommonAppVersion(version);
    }

    /**
     * Sends an acknowledgement on the result topic with QoS 1, which gives at-least-once delivery.
     * Unlike publishMessage, it checks only that a client exists and not that it is connected, so
     * any MqttException from publish is only logged.
     */
    private static void replyMessage(Context context, byte[] msg) {
        String topic = TopicNames.getResultTopic(context);

        int qos = 1;
        boolean retained = false;

        // Get the connection identifier for this client
        String clientHandle = "SmartCareAndroidClientHandle";
        String[] topics = {"Publish payload", topic};

        // Send the message using MQTT
        ClientRegistry mClientRegistry = ClientRegistry.getInstance(context);
        ConnectionStatusMessage client = mClientRegistry.getClient(clientHandle);
        if (client == null) {
            AppLog.logError("CommandEngine", "[orin] CommandEngine.replyMessage connection is null");
            return;
        }
        try {
            client.getMqttClient().publish(topic, msg, qos, retained, null,
                    new MqttActionListener(context, MqttActionListener.Action.PUBLISH,
                            clientHandle, topics));
            AppLog.logDebug("CommandEngine", "REPLY PUBLISH:" + Utils.toHexString(msg));
        } catch (MqttSecurityException e) {
            AppLog.logErrorWithThrowable("CommandEngine",
                    "Failed to publish a messged from the client with the handle orin", e);
        } catch (MqttException e) {
            AppLog.logErrorWithThrowable("CommandEngine",
                    "Failed to publish a messged from the client with the handle orin", e);
        }
    }

    /**
     * A second put under the same id replaces the type stored earlier.
     */
    private static void putCommandType(String cmdIdStr, byte commandType) {
        synchronized (commandTypes) {
            commandTypes.put(cmdIdStr, commandType);
        }
    }

    /**
     * Unknown ids give -1 boxed as a Byte instead of null, so callers can unbox without a null
     * check. A real subtype of -1 could not be told apart from a missing entry.
     */
    public static Byte getCommandType(String cmdIdStr) {
        synchronized (commandTypes) {
            Byte ret = commandTypes.get(cmdIdStr);
            if (ret == null) {
                ret = (byte) (-1);
            }
            return ret;
        }
    }

    /**
     * send itself never removes entries, so they remain until this is called.
     */
    public static void removeCommandType(String cmdIdStr) {
        synchronized (commandTypes) {
            commandTypes.remove(cmdIdStr);
        }
    }

    /**
     * Public, so callers besides send can register a callback; a second put under the same id
     * replaces the first.
     */
    public static void putReplyCallback(String cmdIdStr, ResultCallback<ReplyResult> callback) {
        synchronized (replyCallbacks) {
            replyCallbacks.put(cmdIdStr, callback);
        }
    }

    /**
     * Returns null when no callback was stored, and reading an entry does not remove it.
     */
    public static ResultCallback<ReplyResult> getReplyCallback(String cmdIdStr) {
        synchronized (replyCallbacks) {
            return replyCallbacks.get(cmdIdStr);
        }
    }
}
