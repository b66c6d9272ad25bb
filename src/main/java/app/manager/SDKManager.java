/*
 * Runs the SDK login over one MQTT connection and wraps the request/reply commands sent over it.
 * startSDK stores the caller's callback and starts a TLS connect through the client registry under
 * a fixed handle name. Status changes of that handle reach ConnectionStatusListener, which posts
 * codes to the Handler, so the next steps run on the Handler's thread. On CONNECTED the manager
 * subscribes to the reply, push and broadcast topics and sends a protocol-version check. The
 * check's reply triggers a server-info request and a product report and ends in onSuccess, while
 * failures end in onError with 50, 80 or 15.
 */
package app.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.config.AppConstants;
import app.frame.legacy.EmptyLegacyFrame;
import app.frame.legacy.LegacyDefaultFrame;
import app.frame.single.SingleByteFrame;
import app.frame.text.ByteFrame;
import app.frame.text.ByteTextPairFrame;
import app.frame.text.ByteTripleTextFrame;
import app.frame.text.EmptyFlagFrame;
import app.frame.text.EmptyFrame;
import app.frame.text.IntFrame;
import app.gateway.ClientRegistry;
import app.gateway.CommandEngine;
import app.gateway.ConnectionStatusMessage;
import app.gateway.DeviceIdentity;
import app.gateway.KeyedParams;
import app.gateway.MqttActionListener;
import app.gateway.MqttCallbackHandler;
import app.gateway.PahoTraceHandler;
import app.gateway.ReplyResult;
import app.gateway.TopicNames;
import app.resourceids.ResourceIds;

import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Manager login/logout and encapsulation for MQTT connection
 */
public class SDKManager {
    private static SDKManager instance = null;
    /**
     * Used to reach the registry, raw resources and CommandEngine; it is the context from the
     * first getInstance call.
     */
    private Context context;
    /**
     * Current registry entry for the connection; handler cases 2, 3 and 5 call
     * removeChangeListener on it, so it must be non-null by the time they run.
     */
    private ConnectionStatusMessage clientHandle;
    /**
     * Client built in connectMqtt; subscribeMqttChannel uses it, so it must be set before the
     * handler receives code 1.
     */
    private MqttAndroidClient mqttClient;
    /**
     * Static and written by connectMqtt from its second argument; it names the per-app reply and
     * push topics.
     */
    public static String appId;
    /**
     * One listener object is reused, so removeChangeListener on an old handle detaches exactly
     * what addChangeListener attached.
     */
    private ConnectionStatusListener statusListener = new ConnectionStatusListener();

    private SDKManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; once it exists, the context argument of later
     * calls is ignored.
     */
    public static SDKManager getInstance(Context context) {
        if (instance == null) {
            instance = new SDKManager(context);
        }
        return instance;
    }

    /**
     * Runs on the handler when the connection reports CONNECTED. Subscribes at QoS 2 to the reply,
     * push and broadcast topics, then starts the version check; with appId "a1" the topics are
     * app/a1/replies and app/a1/pushes. A subscribe that throws skips the version check and ends
     * in onError code 50 through handler case 2.
     */
    private void subscribeMqttChannel() {
        AppLog.logDebug("SDKManager", "subScribeMqttChannel");
        try {
            String replyTopic = "app/" + appId + "/replies";
            String pushTopic = "app/" + appId + "/pushes";
            String broadcastTopic = TopicNames.getBroadcastTopic();
            mqttClient.subscribe(replyTopic, 2);
            mqttClient.subscribe(pushTopic, 2);
            mqttClient.subscribe(broadcastTopic, 2);
            checkAppVersion();
        } catch (MqttSecurityException e) {
            e.printStackTrace();
            // The exception text becomes the message that case 2 passes to statusCallback.onError.
            android.os.Message msg = handler.obtainMessage(2);
            msg.obj = e.getLocalizedMessage();
            msg.sendToTarget();
        } catch (MqttException e) {
            e.printStackTrace();
            android.os.Message msg = handler.obtainMessage(2);
            msg.obj = e.getLocalizedMessage();
            msg.sendToTarget();
        }
    }

    // what: 1 connected, 2 end SDK, 3 end SDK for version check, 4 SDK started, 5 connection error
    private Handler handler = new Handler() {
        // The Handler is created with no Looper argument, so it binds to the Looper of the thread
        // that builds SDKManager; that thread must have one. The listener and reply callbacks post
        // here, so subscribing and every statusCallback call run on that thread.
        @Override
        public void handleMessage(android.os.Message msg) {
            AppLog.logDebug("SDKManager", "handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case 1: {
                    subscribeMqttChannel();
                }
                break;

                // Cases 2, 3 and 5 detach statusListener before reporting, so later status changes
                // of that handle no longer reach statusCallback.
                case 2: {
                    clientHandle.removeChangeListener(statusListener);
                    String errorMsg = (String) msg.obj;
                    statusCallback.onError(50, errorMsg);
                }
                break;

                // Code 3 is posted only when the version check fails with error code 1, and it is
                // reported as 80.
                case 3: {
                    clientHandle.removeChangeListener(statusListener);
                    String errorMsg = (String) msg.obj;
                    statusCallback.onError(80, errorMsg);
                }
                break;

                // Code 5 comes from an ERROR status and is reported as 15.
                case 5:
                    clientHandle.removeChangeListener(statusListener);
                    String errorMsg = (String) msg.obj;
                    statusCallback.onError(15, errorMsg);
                    break;

                // This is the only success path: arg1 carries the size of the reply's value map
                // and arg2 its code, passed on as a two-element array.
                case 4:
                    int[] type = new int[2];
                    type[0] = msg.arg1;    //size
                    type[1] = msg.arg2;    //status
                    statusCallback.onSuccess(type);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the protocol version, converted to one byte by Utils.toByte; checkVersionCallback
     * continues the login flow when the reply arrives.
     */
    private void checkAppVersion() {
        AppLog.logDebug("SDKManager", "checkAppVersion");
        int protocolVersion = Utils.getProtocolVersion();
        byte version = Utils.toByte(protocolVersion);
        SingleByteFrame msg = new SingleByteFrame(version);
        AppLog.logDebug("SDKManager", "checkAppVersion getCmdId=" + msg.getId());
        CommandEngine.send(context, msg, checkVersionCallback);
    }

    /**
     * Sends an empty frame with a null callback, so any reply is not reported to anyone.
     */
    private void requestServerInfo() {
        EmptyFrame msg = new EmptyFrame();
        CommandEngine.send(context, msg, null);
    }

    /**
     * Sends the same empty frame as requestServerInfo, but with a reply callback. On success the
     * reply content is dropped and the caller only gets the text "successful". callback must be
     * non-null, since both paths call it without a check.
     */
    public void queryServerInfo(final ResultCallback<String> callback) {
        EmptyFrame msg = new EmptyFrame();
        CommandEngine.send(context, msg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult t) {
                callback.onSuccess("successful");
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Reports device and app details as a three-text frame with tag 2 and an empty middle text,
     * without waiting for a reply. For model M on API level 30, release 11, with app version 1.2
     * and code 12, the texts are "Product Model: M,30,11" and "1.2-12".
     */
    private void reportProductInfo() {
        String appVersionName = Utils.getVersionName(context);
        int appVersionCode = Utils.getVersionCode(context);
        String model = "Product Model: " + Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;

        AppLog.logDebug("SDKManager", model);
        AppLog.logDebug("SDKManager", appVersionName + "-" + appVersionCode);

        CommandEngine.send(context, new ByteTripleTextFrame((byte) 2, model, "", appVersionName + "-" + appVersionCode), null);
    }

    /**
     * Handles the reply to the version check. On success it fires the server-info request and the
     * product report, then posts code 4, so statusCallback.onSuccess gets {map size, code}; a map
     * of 3 entries with code 0 gives [3, 0]. Error code 1 posts code 3 (reported as 80), and any
     * other error code posts code 2 (reported as 50).
     */
    ResultCallback checkVersionCallback = new ResultCallback<ReplyResult>() {
        @Override
        public void onSuccess(ReplyResult t) {
            AppLog.logDebug("SDKManager", "checkAppVersionCallback onSuccess t.getStatus()=" + t.getType());
            KeyedParams keyMap = t.getProtocolMap();
            Map myFamily = keyMap.getValues();
            requestServerInfo();
            reportProductInfo();

            AppLog.logDebug("SDKManager", "checkAppVersionCallback myFamily.size()=" + myFamily.size());
            android.os.Message msg = handler.obtainMessage(4);
            msg.arg1 = myFamily.size();
            msg.arg2 = keyMap.getCode();
            msg.sendToTarget();
        }

        @Override
        public void onError(int code, String message) {
            AppLog.logDebug("SDKManager", "checkAppVersionCallback onFailure errorCode=" + code + ",errorMsg=" + message);
            if (code == 1) {
                android.os.Message msg = handler.obtainMessage(3);
                msg.obj = "checkAppVersionCallback errorCode=" + code + ",errorMsg=" + message;
                msg.sendToTarget();
            } else {
                android.os.Message msg = handler.obtainMessage(2);
                msg.obj = "checkAppVersionCallback errorCode=" + code + ",errorMsg=" + message;
                msg.sendToTarget();
            }
        }
    };

    /**
     * Caller's callback from startSDK; handler cases 2 to 5 call it, and it stays null until
     * startSDK runs with a non-null callback.
     */
    private ResultCallback<int[]> statusCallback;

    /**
     * Entry point of the login flow. When callBack is null it only logs and returns, and no
     * connection is opened. The password argument becomes connectMqtt's second parameter, which
     * serves as appId, as the client id and as the MQTT password.
     */
    public void startSDK(String username, String password, final ResultCallback<int[]> callBack) {
        if (callBack == null) {
            AppLog.logError("SDKManager", "startSDK error! callBack can't be empty");
            return;
        }
        statusCallback = callBack;
        this.connectMqtt(username, password);
    }

    /**
     * Replaces any registered handle with a fresh client and starts an asynchronous TLS connect.
     * The result comes back as status changes to statusListener, not as a return value. The
     * listener is attached and the handle is added to the registry before connect is called.
     */
    private void connectMqtt(String account, String appId) {
        /* Drop any previous client handle */
        clientHandle = ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle");
        if (clientHandle != null) {
            clientHandle.removeChangeListener(statusListener);
            try {
                // Only a connected client has its service handle. A client with the same id shares
                // its connection with the new one, so it stays.
                if (clientHandle.isConnected() && !clientHandle.getMqttClient().getClientId().equals(appId)) {
                    clientHandle.getMqttClient().disconnect();
                }
            } catch (MqttException e) {
                AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + "SmartCareAndroidClientHandle", e);
            }
            // Its client stops listening too, or each push of the shared connection arrives twice.
            clientHandle.getMqttClient().unregisterResources();
            // Removing the old handle from the registry lets the new handle be registered under
            // the same name.
            ClientRegistry.getInstance(context).removeClient(clientHandle);
            clientHandle = null;
        }
        // Static field written through the instance; it changes the topics that
        // subscribeMqttChannel builds.
        this.appId = appId;
        String clientId = appId;
        String handleName = "SmartCareAndroidClientHandle";
        AppLog.logDebug("SDKManager", "connectMQTTServer getConnection is null");
        MqttConnectOptions conOpt = new MqttConnectOptions();
        boolean cleanSession = AppConstants.enabled;
        AppLog.logDebug("SDKManager", "connectMQTTServer Doing an SSL Connect");
        String uri = "ssl://" + "api.vendor.example" + ":" + 1886;
        AppLog.logDebug("SDKManager", "connectMQTTServer uri=" + uri);
        AppLog.logDebug("SDKManager", "connectMQTTServer before");
        // The registry creates the client for the fixed SSL URI, with appId as its client id.
        mqttClient = ClientRegistry.getInstance(context).createMqttClient(context, uri, clientId);
        AppLog.logDebug("SDKManager", "connectMQTTServer end");

        try {
            // If building the socket factory fails, the MqttSecurityException is only logged, and
            // the options go on without a custom socket factory.
            InputStream serverCa = context.getResources().openRawResource(ResourceIds.RawIds.mqttca);
            InputStream clientCa = context.getResources().openRawResource(ResourceIds.RawIds.mqttclient);
            AppLog.logDebug("SDKManager", "connectMQTTServer setSocketFactory");
            // Argument order matters: the client key store comes first, then the server trust
            // store, with the passwords from Utils.getClient and Utils.getCa in the same order.
            conOpt.setSocketFactory(this.createSslSocketFactory(clientCa, serverCa, Utils.getClient(), Utils.getCa()));
        } catch (MqttSecurityException e) {
            AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "MqttException Occured: ", e);
        }
        AppLog.logDebug("SDKManager", "connectMQTTServer clientHandle = " + handleName);
        this.clientHandle = new ConnectionStatusMessage(handleName, clientId, "api.vendor.example", 1886, context, mqttClient, true);
        this.clientHandle.addChangeListener(statusListener);
        this.clientHandle.changeConnectionStatus(ConnectionStatusMessage.ConnectionStatus.CONNECTING);

        conOpt.setCleanSession(cleanSession);
        // Paho's MqttConnectOptions takes these two values in seconds.
        conOpt.setConnectionTimeout(15);
        conOpt.setKeepAliveInterval(300);
        conOpt.setAutomaticReconnect(true);
        // Username and password are set only when they differ from AppConstants.empty, and the
        // password is the characters of appId.
        if (!account.equals(AppConstants.empty)) {
            conOpt.setUserName(account);
        }
        if (!appId.equals(AppConstants.empty)) {
            char[] key = appId.toCharArray();
            conOpt.setPassword(key);
        }
        // Incoming messages and connection loss go to MqttCallbackHandler, which is keyed by the
        // same handle name.
        mqttClient.setCallback(new MqttCallbackHandler(context, handleName));
        mqttClient.setTraceEnabled(true);
        mqttClient.setTraceCallback(new PahoTraceHandler());
        // The options are stored on the handle so that reconnect can reuse them.
        this.clientHandle.addConnectionOptions(conOpt);
        AppLog.logDebug("SDKManager", "conOpt=" + conOpt.toString());
        ClientRegistry.getInstance(context).addClient(this.clientHandle);
        String[] args = new String[1];
        args[0] = clientId;

        // args passes the client id to the connect listener.
        MqttActionListener listener = new MqttActionListener(context, MqttActionListener.Action.CONNECT, handleName, args);
        try {
            AppLog.logDebug("SDKManager", "connectMQTTServer mClient.connect");
            // connect is asynchronous; if it throws an MqttException, the error is only logged,
            // and nothing here changes the status or calls statusCallback.
            mqttClient.connect(conOpt, null, listener);

        } catch (MqttException e) {
            AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "MqttException Occured", e);
        }
    }

    /**
     * Returns false when no handle is registered and true when it is already connected. Otherwise
     * it starts an asynchronous connect with the stored options and returns true once that call
     * did not throw; the connect's actual outcome arrives later through the handle's status.
     */
    public boolean reconnect() {
        AppLog.logDebug("SDKManager", "reconnect");
        ConnectionStatusMessage client = ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle");
        if (client == null) return false;
        if (client.isConnected()) return true;
        boolean connectResult = false;
        if (client != null) {
            // Connect to the server
            ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle").changeConnectionStatus(ConnectionStatusMessage.ConnectionStatus.CONNECTING);
            try {
                // Try and connect
                client.getMqttClient().connect(client.getConnectionOptions(), null, new MqttActionListener(context, MqttActionListener.Action.CONNECT, "SmartCareAndroidClientHandle"));
                connectResult = true;
            } catch (MqttSecurityException e) {
                AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + "SmartCareAndroidClientHandle", e);
                client.addAction("Client failed to connect");
            } catch (MqttException e) {
                AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "Failed to reconnect the client with the handle " + "SmartCareAndroidClientHandle", e);
                client.addAction("Client failed to connect");
            }
        }
        return connectResult;
    }

    /**
     * Sets DISCONNECTING, unsubscribes the "#" filter and disconnects, but keeps the handle
     * registered and its client resources registered; a failure is only logged. If the status
     * change reaches statusListener, it becomes handler code 2.
     */
    public void disconnect2() {
        AppLog.logDebug("SDKManager", "disconnect");
        ConnectionStatusMessage client = ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle");
        if (client != null) {
            client.changeConnectionStatus(ConnectionStatusMessage.ConnectionStatus.DISCONNECTING);
            try {
                client.getMqttClient().unsubscribe("#");
                client.getMqttClient().disconnect();
            } catch (MqttException e) {
                AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + "SmartCareAndroidClientHandle", e);
            }
        }
    }

    /**
     * True only when a handle is registered and that handle reports connected.
     */
    public boolean isConnected() {
        ConnectionStatusMessage client = ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle");
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    /**
     * Maps status changes to handler codes: CONNECTED to 1, ERROR to 5, CONNECTING to nothing, and
     * every other status to 2 with the status name as the message. It posts a message instead of
     * calling statusCallback directly, so that work runs on the handler's thread.
     */
    private class ConnectionStatusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            AppLog.logDebug("SDKManager", "propertyChange");
            // Changes to any other property of the handle are ignored.
            if (!event.getPropertyName().equals("connectionStatus")) return;
            ConnectionStatusMessage.ConnectionStatus status = (ConnectionStatusMessage.ConnectionStatus) event.getNewValue();
            AppLog.logDebug("SDKManager", "propertyChange status=" + status.toString());
            Message msg;
            switch (status) {
                case CONNECTING:
                    break;
                case CONNECTED:
                    handler.obtainMessage(1).sendToTarget();
                    break;
                case DISCONNECTED:
                    msg = handler.obtainMessage(2);
                    msg.obj = status.toString();
                    msg.sendToTarget();
                    break;
                case ERROR:
                    msg = handler.obtainMessage(5);
                    msg.obj = status.toString();
                    msg.sendToTarget();
                    break;
                case DISCONNECTING:
                    msg = handler.obtainMessage(2);
                    msg.obj = status.toString();
                    msg.sendToTarget();
                    break;

                default:
                    msg = handler.obtainMessage(2);
                    msg.obj = status.toString();
                    msg.sendToTarget();
                    break;
            }
        }
    }

    /**
     * Builds a TLS socket factory that presents the PKCS12 client key from ksInputStream, where
     * ks_pwd unlocks both the store and the key, and trusts the BKS store from tsInputStream,
     * unlocked by ts_pwd. Every checked failure is rethrown as MqttSecurityException, which
     * connectMqtt catches. A null password throws a NullPointerException at toCharArray.
     */
    public SSLSocketFactory createSslSocketFactory(InputStream ksInputStream,
                                                   InputStream tsInputStream,
                                                   String ks_pwd,
                                                   String ts_pwd)
            throws MqttSecurityException {
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            trustStore.load(tsInputStream, ts_pwd.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(trustStore);

            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(ksInputStream, ks_pwd.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(ks, ks_pwd.toCharArray());

            SSLContext sc = SSLContext.getInstance("TLS");
            // With a null SecureRandom, SSLContext uses its provider's default random source.
            sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            SSLSocketFactory ssf = sc.getSocketFactory();
            return ssf;
        } catch (KeyStoreException e) {
            throw new MqttSecurityException(e);
        } catch (CertificateException e) {
            throw new MqttSecurityException(e);
        } catch (FileNotFoundException e) {
            throw new MqttSecurityException(e);
        } catch (IOException e) {
            throw new MqttSecurityException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new MqttSecurityException(e);
        } catch (KeyManagementException e) {
            throw new MqttSecurityException(e);
        } catch (UnrecoverableKeyException e) {
            throw new MqttSecurityException(e);
        }
    }

    /**
     * Calls Utils.configureLogger first, then stores the level and the log4j switch in AppLog's
     * static fields.
     */
    public void setLogConfig(int logLevel, boolean log4j) {
        AppLog.logDebug("SDKManager", "initLog and configureLog4J();");
        Utils.configureLogger();
        AppLog.level = logLevel;
        AppLog.useLog4j = log4j;
    }

    /**
     * Clears all NotificationCenter listeners even when there is no connection. Then, only for a
     * registered and active handle, it disconnects, sets DISCONNECTING and unregisters the
     * client's resources, in that order. If disconnect throws, the last two steps are skipped and
     * the failure is recorded as an action on the handle. The handle stays in the registry.
     */
    public void endSDKAndLogout() {
        AppLog.logDebug("SDKManager", "endSDKAndLogout");
        NotificationCenter.getInstance(context).clearAllListeners();

        ConnectionStatusMessage client = ClientRegistry.getInstance(context).getClient("SmartCareAndroidClientHandle");
        if (client == null) {
            return;
        }
        if (!client.isActive()) {
            return;
        }
        try {
            client.getMqttClient().disconnect();
            client.changeConnectionStatus(ConnectionStatusMessage.ConnectionStatus.DISCONNECTING);
            client.getMqttClient().unregisterResources();

        } catch (MqttException e) {
            AppLog.logErrorWithThrowable(this.getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + "SmartCareAndroidClientHandle", e);
            client.addAction("Client failed to disconnect");
        }
        AppLog.logDebug("SDKManager", "endSDKAndLogout end");
    }


    /**
     * Sends the sub-account query and passes the reply's sub-account list to the callback;
     * callback must be non-null.
     */
    public void getAllSubAccount(final ResultCallback<ArrayList<DeviceIdentity>> callback) {
        LegacyDefaultFrame subAccountQueryMsg = new LegacyDefaultFrame();
        CommandEngine.send(context, subAccountQueryMsg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult t) {
                AppLog.logDebug("SDKManager", "getAllSubAccount SubAccountQueryMsg onSuccess ReplyHolder.getStatus()=" + t.getType());
                ArrayList<DeviceIdentity> subAccounts = t.getSubAccounts();
                callback.onSuccess(subAccounts);
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("SDKManager", "getAllSubAccount SubAccountQueryMsg errorCode=" + code + ",errorMsg=" + message);
                callback.onError(code, message);
            }
        });

    }

    /**
     * Tag 1 means add, and tag 2 (used by delSubAccount) means delete, in the same two-text frame.
     * Here callback is called without a null check, so it must be non-null.
     */
    public void addSubAccount(String userName, String pushId, final ResultCallback<String> callback) {
        ByteTextPairFrame addSubAccountMsg = new ByteTextPairFrame((byte) 1, userName, pushId);
        CommandEngine.send(context, addSubAccountMsg, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult t) {
                AppLog.logDebug("SDKManager", "addSubAccount ManageSubAccountMsg onSuccess ReplyHolder.getStatus()=" + t.getType());
                callback.onSuccess("successful");
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("SDKManager", "addSubAccount ManageSubAccountMsg errorCode=" + code + ",errorMsg=" + message);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Delete goes through subAccountMsg, which accepts a null callback.
     */
    public void delSubAccount(String userName, String pushId, ResultCallback<String> callback) {
        ByteTextPairFrame delSubAccountMsg = new ByteTextPairFrame((byte) 2, userName, pushId);
        this.subAccountMsg(delSubAccountMsg, callback);
    }

    /**
     * With a null callback the reply is only logged; otherwise success reports "Success" and
     * errors are passed on unchanged.
     */
    private void subAccountMsg(ByteTextPairFrame subAccountMsg, final ResultCallback<String> callback) {
        CommandEngine.send(context, subAccountMsg, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult t) {
                AppLog.logDebug("SDKManager", "delSubAccount ManageSubAccountMsg onSuccess ReplyHolder.getStatus()=" + t.getType() + ", callback=" + callback);
                if (callback != null) {
                    callback.onSuccess("Success");
                }
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("SDKManager", "delSubAccount ManageSubAccountMsg errorCode=" + code + ",errorMsg=" + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });

    }


    /**
     * Sent with no callback, so the reply is not reported.
     */
    public void setCurrentScene(byte sceneId) {
        ByteFrame msg = new ByteFrame(sceneId);
        CommandEngine.send(context, msg, null);
    }

    /**
     * Only a reply with type 0 reaches onSuccess, with its scene id; any other type becomes error
     * 99 "unknownError".
     */
    public void getCurrentScene(final ResultCallback<Byte> callback) {
        EmptyLegacyFrame msg = new EmptyLegacyFrame();
        CommandEngine.send(context, msg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult t) {
                byte status = t.getType();
                AppLog.logDebug("SDKManager", "getCurrentScene onSuccess t.getStatus()=" + t.getType());
                if (status == 0) {
                    byte sceneId = t.getSceneId();
                    callback.onSuccess(sceneId);
                } else {
                    callback.onError(99, "unknownError");
                }
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("SDKManager", "getCurrentScene onFailure errorCode=" + code + ",errorMsg=" + message);
                callback.onError(code, message);
            }
        });
    }

    /**
     * Sends an empty flag frame and does not handle any reply.
     */
    public void sendPingRequest() {
        EmptyFlagFrame pingReq = new EmptyFlagFrame();
        CommandEngine.send(context, pingReq, null);
    }

    /**
     * Sends the locale as an int frame. Reply type 0 means success and any other type gives error
     * 99; with a null callback the reply is only logged.
     */
    public void changeLocale(int locale, final ResultCallback<String> callback) {
        IntFrame msg = new IntFrame(locale);
        CommandEngine.send(context, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult t) {
                byte status = t.getType();
                AppLog.logDebug("SDKManager", "changeLocaleInfo onSuccess status=" + status);
                if (callback == null) return;
                if (status == 0) {
                    callback.onSuccess("Change locale success");
                } else {
                    callback.onError(99, "Unknown error happens when change locale");
                }
            }

            @Override
            public void onError(int code, String message) {
                AppLog.logDebug("SDKManager", "changeLocaleInfo onFailure errorCode=" + code + ",errorMsg=" + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }


}
