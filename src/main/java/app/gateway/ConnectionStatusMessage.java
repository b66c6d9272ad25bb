package app.gateway;

import android.content.Context;

import com.obvetec.scsdk.util.AppLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One MQTT connection as the registry keeps it: the Paho client, its options and its status.
 * getClientId returns the handle, the key the registry stores and looks it up under.
 */
public class ConnectionStatusMessage {
    /**
     * The ordinal is what NotificationCenter hands to connection listeners.
     */
    public enum ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, ERROR, NONE
    }

    private String handle;
    private String clientId;
    private String host;
    private int port;
    private Context context;
    private MqttAndroidClient client;
    private boolean ssl;
    private MqttConnectOptions connectionOptions;
    private String message;
    /**
     * Starts as NONE, so isConnected and isActive are both false until a status is set.
     */
    private ConnectionStatus status = ConnectionStatus.NONE;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public ConnectionStatusMessage(String handle, String clientId, String host, int port, Context context,
                                   MqttAndroidClient client, boolean ssl) {
        this.handle = handle;
        this.clientId = clientId;
        this.host = host;
        this.port = port;
        this.context = context;
        this.client = client;
        this.ssl = ssl;
    }

    public String getHandle() {
        return handle;
    }

    public MqttAndroidClient getMqttClient() {
        return client;
    }

    public boolean isConnected() {
        return status == ConnectionStatus.CONNECTED;
    }

    /**
     * Connected or on the way there, so there is something to disconnect.
     */
    public boolean isActive() {
        // DISCONNECTING counts as inactive, so a connection already shutting down is not
        // disconnected a second time through this check.
        return status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING;
    }

    /**
     * Sets the status and tells the change listeners ("connectionStatus").
     */
    public void changeConnectionStatus(ConnectionStatus newStatus) {
        ConnectionStatus oldStatus = status;
        status = newStatus;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same status twice notifies the listeners once.
        changeSupport.firePropertyChange("connectionStatus", oldStatus, newStatus);
    }

    /**
     * Sets the status without telling the change listeners.
     */
    public void setStatus(ConnectionStatus newStatus) {
        // Listeners never hear this change, and the next changeConnectionStatus reports this value
        // as its old one.
        status = newStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addAction(String action) {
        // Only logs the action. Nothing is kept on the object.
        AppLog.logInfo("ConnectionStatusMessage", handle + " " + action + " (" + host + ":" + port + ")");
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        // Replaces any earlier options. getConnectionOptions returns null until this is called.
        this.connectionOptions = connectOptions;
    }

    public MqttConnectOptions getConnectionOptions() {
        return connectionOptions;
    }
}
