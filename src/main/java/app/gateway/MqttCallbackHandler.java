package app.gateway;

import android.content.Context;

import app.manager.NotificationCenter;

import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Paho callback for one client id. Status changes go to that id's ClientRegistry entry and to
 * NotificationCenter.
 */
public class MqttCallbackHandler implements MqttCallbackExtended {
    private static final String TAG = "MqttCallbackHandler";

    private Context context;
    private String clientId;

    public MqttCallbackHandler(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Mark the connection as disconnected and broadcast the new status.
        if (cause != null) {
            AppLog.logInfo(TAG, "[jordan] MqttCallbackHandler.connectionLost");
            AppLog.logError(TAG, "[kpl] MqttCallbackHandler exception" + cause);
            String message = "Connection Lost";
            // The entry must already be registered under clientId, or this throws
            // NullPointerException.
            ConnectionStatusMessage connection = ClientRegistry.getInstance(context).getClient(clientId);

            connection.setMessage(message);
            connection.setStatus(ConnectionStatusMessage.ConnectionStatus.DISCONNECTED);

            NotificationCenter.getInstance(context).notifyConnectionStatusChanged(ConnectionStatusMessage.ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Paho's automatic reconnect sets CONNECTED and tells the connection listeners, as a connect
     * does. Like connectionLost it leaves out the change listeners: on CONNECTED, SDKManager's
     * would run the login's start (subscribe, version check, its callback) again.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // A first connect (reconnect false) changes nothing here.
        if (reconnect) {
            ClientRegistry.getInstance(context).getClient(clientId).setStatus(ConnectionStatusMessage.ConnectionStatus.CONNECTED);
            NotificationCenter.getInstance(context).notifyConnectionStatusChanged(ConnectionStatusMessage.ConnectionStatus.CONNECTED);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Logs the whole payload as hex before parsing it.
        AppLog.logInfo(TAG, "[jordan] message arrived msg=" + Utils.toHexString(message.getPayload()));
        CommandEngine.parseMessage(context, topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // Do nothing
    }
}
