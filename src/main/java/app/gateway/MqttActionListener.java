/*
 * Receives the result of an asynchronous Paho MQTT call, either a connect or a publish, for one
 * client handle. A connect result looks up that client in ClientRegistry, records an action text
 * and the new status, then broadcasts the status through NotificationCenter. A publish result only
 * writes a log line naming the topic. Each listener instance is bound to one action and handle at
 * construction.
 */
package app.gateway;

import android.content.Context;

import app.manager.NotificationCenter;

import com.obvetec.scsdk.util.AppLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Hears how an MQTT action on the client with the given handle ended. A connect that succeeds
 * sets CONNECTED and tells the connection listeners; one that fails sets ERROR. Publishes are
 * only logged.
 */
public class MqttActionListener implements IMqttActionListener {
    public enum Action {
        CONNECT, PUBLISH
    }

    private Context context;
    private Action action;
    private String clientHandle;
    /**
     * Extra strings passed in by the caller; with no varargs given this is an empty array, so
     * topic() falls back to "".
     */
    private String[] additionalArgs;

    public MqttActionListener(Context context, Action action, String clientHandle, String... additionalArgs) {
        this.context = context;
        this.action = action;
        this.clientHandle = clientHandle;
        this.additionalArgs = additionalArgs;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (action == Action.CONNECT) {
            changeStatus(ConnectionStatusMessage.ConnectionStatus.CONNECTED, "Client connected");
        } else {
            AppLog.logDebug("MqttActionListener", "published to " + topic());
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        if (action == Action.CONNECT) {
            AppLog.logError("MqttActionListener", "connect failed: " + exception);
            changeStatus(ConnectionStatusMessage.ConnectionStatus.ERROR, "Client failed to connect");
        } else {
            AppLog.logError("MqttActionListener", "publish to " + topic() + " failed: " + exception);
        }
    }

    private void changeStatus(ConnectionStatusMessage.ConnectionStatus status, String actionText) {
        // An unknown handle returns silently, so neither the status nor the notification changes.
        ConnectionStatusMessage client = ClientRegistry.getInstance(context).getClient(clientHandle);
        if (client == null) {
            return;
        }
        // The action text and status are stored on the client before listeners are notified, so
        // anything reacting to the broadcast sees the updated client.
        client.addAction(actionText);
        client.changeConnectionStatus(status);
        NotificationCenter.getInstance(context).notifyConnectionStatusChanged(status);
    }

    /**
     * Publishes carry {"Publish payload", topic} as their arguments.
     */
    private String topic() {
        // For example {"Publish payload", "home/door"} gives "home/door", while a one-element
        // array gives "".
        return additionalArgs.length > 1 ? additionalArgs[1] : "";
    }
}
