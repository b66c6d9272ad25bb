/*
 * Keeps one process-wide map from a connection's handle to its ConnectionStatusMessage, so
 * callbacks that hold only a client id can find and update that connection. The single instance is
 * created on the first getInstance call, and the context argument is never stored.
 */
package app.gateway;

import android.content.Context;

import java.util.HashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class ClientRegistry {
    private HashMap<String, ConnectionStatusMessage> clients = null;
    private static ClientRegistry instance = null;
    private MqttActionListener listener = null;

    private ClientRegistry(Context context) {
        clients = new HashMap<>();
    }

    public static synchronized ClientRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ClientRegistry(context);
        }
        return instance;
    }

    public ConnectionStatusMessage getClient(String id) {
        return clients.get(id);
    }

    public void addClient(ConnectionStatusMessage connection) {
        // A second connection with the same handle replaces the first.
        clients.put(connection.getHandle(), connection);
    }

    public MqttAndroidClient createMqttClient(Context context, String serverUri, String clientId) {
        return new MqttAndroidClient(context, serverUri, clientId);
    }

    public void removeClient(ConnectionStatusMessage connection) {
        clients.remove(connection.getHandle());
    }
}
