/*
 * Routes app events to Android Handlers kept in six listener lists: device, device state, time
 * log, gateway, common and connection. Callers register Handlers with the add methods, which skip
 * null and repeats, and drop them with the remove and clear methods. Each notify method logs the
 * event and locks one list. For every Handler in that list it obtains a Message with a fixed what
 * code, puts the payload in obj, and queues it with sendToTarget, so each receiver handles it
 * later on its own Handler's thread. The lists are static, so all callers share them through the
 * one instance that getInstance creates lazily.
 */
package app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.device.Device;
import app.device.DeviceAttributes;
import app.gateway.AppVersion;
import app.gateway.CameraImage;
import app.gateway.ConnectionStatusMessage;
import app.gateway.GatewayUpdateVersion;
import app.gateway.PhoneState;
import app.timelog.TimeLogs;

import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Set on the first getInstance call and returned unchanged after that.
     */
    private static NotificationCenter instance = null;

    private Context context;

    /**
     * Static, so every caller shares these lists. Each list is also the lock that its add, remove,
     * clear and notify methods synchronize on. This keeps a notify loop from seeing its list
     * change mid-iteration, which would make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private static ArrayList<Handler> deviceListeners = new ArrayList<>();
    private static ArrayList<Handler> deviceStateListeners = new ArrayList<>();
    private static ArrayList<Handler> timeLogListeners = new ArrayList<>();
    private static ArrayList<Handler> gatewayListeners = new ArrayList<>();
    private static ArrayList<Handler> commonListeners = new ArrayList<>();
    private static ArrayList<Handler> connectionListeners = new ArrayList<>();

    private NotificationCenter(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance, so its Context is the one kept; later calls return
     * the same object and ignore their argument.
     */
    public static NotificationCenter getInstance(Context context) {
        if (null == instance) {
            instance = new NotificationCenter(context);
        }
        return instance;
    }

    /**
     * add listener to receive message from device notification
     *
     * @param deviceListener deviceListener Object,must override handleMessage method
     */
    public void addDeviceListener(Handler deviceListener) {
        // Adding under the list's lock means a notify loop running on another thread finishes
        // before the new Handler joins, so the Handler only gets events sent after this.
        synchronized (deviceListeners) {
            if (deviceListener != null) {
                // Registering the same Handler object twice keeps one entry, so it receives each
                // message once.
                if (!deviceListeners.contains(deviceListener)) {
                    deviceListeners.add(deviceListener);
                }
            }
        }
    }

    /**
     * add listener to receive message from device state notification
     *
     * @param deviceStateListener deviceStateListener Object,must override handleMessage method
     */
    public void addDeviceStateListener(Handler deviceStateListener) {
        synchronized (deviceStateListeners) {
            if (deviceStateListener != null) {
                if (!deviceStateListeners.contains(deviceStateListener)) {
                    deviceStateListeners.add(deviceStateListener);
                }
            }
        }
    }

    /**
     * add listener to receive message from time log notification
     *
     * @param timeLogListener timeLogListener Object,must override handleMessage method
     */
    public void addTimeLogListener(Handler timeLogListener) {
        synchronized (timeLogListeners) {
            if (timeLogListener != null) {
                if (!timeLogListeners.contains(timeLogListener)) {
                    timeLogListeners.add(timeLogListener);
                }
            }
        }
    }

    /**
     * add listener to receive message from gateway notification
     *
     * @param gatewayListener gatewayListener Object,must override handleMessage method
     */
    public void addGatewayListener(Handler gatewayListener) {
        synchronized (gatewayListeners) {
            if (gatewayListener != null) {
                if (!gatewayListeners.contains(gatewayListener)) {
                    gatewayListeners.add(gatewayListener);
                }
            }
        }
    }

    /**
     * add listener to receive message from Common notification
     *
     * @param commonListener commonListener Object,must override handleMessage method
     */
    public void addCommonListener(Handler commonListener) {
        synchronized (commonListeners) {
            if (commonListener != null) {
                if (!commonListeners.contains(commonListener)) {
                    commonListeners.add(commonListener);
                }
            }
        }
    }

    /**
     * add listener to receive message from connection notification
     *
     * @param connectionListener connectionListener Object,must override handleMessage method
     */
    public void addConnectionListener(Handler connectionListener) {
        synchronized (connectionListeners) {
            if (connectionListener != null) {
                if (!connectionListeners.contains(connectionListener)) {
                    connectionListeners.add(connectionListener);
                }
            }
        }
    }

    /**
     * remove listener
     *
     * @param deviceListener deviceListener
     */
    public void removeDeviceListener(Handler deviceListener) {
        // A null argument returns before taking the lock, since add never stores null.
        if (null == deviceListener) {
            return;
        }
        synchronized (deviceListeners) {
            // Because add refuses repeats, removing the first match takes the Handler out of the
            // list completely.
            if (deviceListeners.contains(deviceListener)) {
                deviceListeners.remove(deviceListener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param deviceStateListener deviceStateListener
     */
    public void removeDeviceStateListener(Handler deviceStateListener) {
        if (null == deviceStateListener) {
            return;
        }
        synchronized (deviceStateListeners) {
            if (deviceStateListeners.contains(deviceStateListener)) {
                deviceStateListeners.remove(deviceStateListener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param timeLogListener timeLogListener
     */
    public void removeTimeLogListener(Handler timeLogListener) {
        if (null == timeLogListener) {
            return;
        }
        synchronized (timeLogListeners) {
            if (timeLogListeners.contains(timeLogListener)) {
                timeLogListeners.remove(timeLogListener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param gatewayListener gatewayListener
     */
    public void removeGatewayListener(Handler gatewayListener) {
        if (null == gatewayListener) {
            return;
        }
        synchronized (gatewayListeners) {
            if (gatewayListeners.contains(gatewayListener)) {
                gatewayListeners.remove(gatewayListener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param commonListener commonListener
     */
    public void removeCommonListener(Handler commonListener) {
        if (null == commonListener) {
            return;
        }
        synchronized (commonListeners) {
            if (commonListeners.contains(commonListener)) {
                commonListeners.remove(commonListener);
            }
        }
    }

    /**
     * remove listener
     *
     * @param connectionListener connectionListener
     */
    public void removeConnectionListener(Handler connectionListener) {
        if (null == connectionListener) {
            return;
        }
        synchronized (connectionListeners) {
            if (connectionListeners.contains(connectionListener)) {
                connectionListeners.remove(connectionListener);
            }
        }
    }

    /**
     * The lists are static, so this drops the device Handlers of every caller, not just the
     * caller's own.
     */
    public void clearDeviceListeners() {
        synchronized (deviceListeners) {
            deviceListeners.clear();
        }
    }

    public void clearDeviceStateListeners() {
        synchronized (deviceStateListeners) {
            deviceStateListeners.clear();
        }
    }

    public void clearTimeLogListeners() {
        synchronized (timeLogListeners) {
            timeLogListeners.clear();
        }
    }

    public void clearGatewayListeners() {
        synchronized (gatewayListeners) {
            gatewayListeners.clear();
        }
    }

    public void clearCommonListeners() {
        synchronized (commonListeners) {
            commonListeners.clear();
        }
    }

    public void clearConnectionListeners() {
        synchronized (connectionListeners) {
            connectionListeners.clear();
        }
    }

    /**
     * Clears the six lists one after another, each under its own lock. A notify running on another
     * thread between two clears can still reach the lists not yet emptied.
     */
    public void clearAllListeners() {

        clearDeviceListeners();
        clearDeviceStateListeners();
        clearTimeLogListeners();
        clearGatewayListeners();
        clearCommonListeners();
        clearConnectionListeners();
    }

    /**
     * Notify device found Message
     *
     * @param device found device
     */
    public void notifyDeviceFound(Device device) {
        // Logs before touching the listeners, so the event shows in the log even when no Handler
        // is registered.
        log("notifyDeviceFound device=" + device);

        if (null != deviceListeners) {

            synchronized (deviceListeners) {

                // Each Handler gets its own Message from obtainMessage, because one Message can
                // sit in only one queue. obj carries the same Device reference to all of them, so
                // every receiver sees one shared object.
                for (Handler handler : deviceListeners) {

                    // Device listeners tell events apart by what: 1 for a found device here, 12
                    // for a bound device in notifyDeviceBound.
                    Message message = handler.obtainMessage(1);
                    message.obj = device;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyDeviceBound(Device device) {
        log("notifyDeviceBound device=" + device);

        if (null != deviceListeners) {

            synchronized (deviceListeners) {

                for (Handler handler : deviceListeners) {

                    Message message = handler.obtainMessage(12);
                    message.obj = device;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Notify device state
     *
     * @param attrs device attributes
     */
    public void notifyDeviceState(DeviceAttributes attrs) {
        log("notifyDeviceState  attr=" + attrs);

        if (null != deviceStateListeners) {

            synchronized (deviceStateListeners) {

                for (Handler handler : deviceStateListeners) {

                    // Device state listeners get what 2 with the DeviceAttributes in obj.
                    Message message = handler.obtainMessage(2);
                    message.obj = attrs;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyTimeLog(byte subCommandType, TimeLogs timeLogs) {
        log("notifyTimeLog subCommandType=" + subCommandType + ", timelogs=" + timeLogs);

        if (null != timeLogListeners) {

            synchronized (timeLogListeners) {

                for (Handler handler : timeLogListeners) {

                    Message message;

                    // The sub-command byte picks the what code. -30 gives 3, and any other value,
                    // for example 5, gives 4. The TimeLogs object goes in obj either way.
                    if (subCommandType == -30) {

                        message = handler.obtainMessage(3);

                    } else {

                        message = handler.obtainMessage(4);
                    }
                    message.obj = timeLogs;
                    message.sendToTarget();
                }
            }
        }
    }


    public void notifyGatewaySetupDone(String gatewayUuid) {
        log("notifyGatewaySetupDone gatewayUuid=" + gatewayUuid);
        if (null != gatewayListeners) {

            synchronized (gatewayListeners) {

                for (Handler handler : gatewayListeners) {

                    // Gateway listeners get what 5 with the gateway UUID string here, and what 6
                    // with the GatewayUpdateVersion in notifyGatewayReadyForUpdate.
                    Message message = handler.obtainMessage(5);
                    message.obj = gatewayUuid;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyGatewayReadyForUpdate(GatewayUpdateVersion gatewayUpdateReadyVersion) {
        log("notifyGatewayReadyForUpdate gatewayUpdateReadyVersion=" + gatewayUpdateReadyVersion);
        if (null != gatewayListeners) {

            synchronized (gatewayListeners) {

                for (Handler handler : gatewayListeners) {

                    Message message = handler.obtainMessage(6);
                    message.obj = gatewayUpdateReadyVersion;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyCommon(byte subCommandTYpe, PhoneState phoneState) {
        log("notifyCommon subCommandType=" + subCommandTYpe + ", phoneState=" + phoneState);
        if (null != commonListeners) {

            synchronized (commonListeners) {

                for (Handler handler : commonListeners) {

                    // The sub-command byte only goes to the log. Every common listener gets what 8
                    // with the PhoneState, whatever the byte is.
                    Message message = handler.obtainMessage(8);
                    message.obj = phoneState;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyCommonSubCommand(byte subCommandTYpe) {
        log("notifyCommon subCommandTYpe=" + subCommandTYpe);
        if (null != commonListeners) {

            synchronized (commonListeners) {

                for (Handler handler : commonListeners) {
                    // Only -31 produces a message: an empty one with what 7 and a null obj. Any
                    // other byte is logged and nothing is sent.
                    if (-31 == subCommandTYpe) {
                        handler.sendEmptyMessage(7);
                    }
                }
            }
        }
    }

    public void notifyCommonAppVersion(AppVersion appVersion) {
        log("notifyCommon  appVersion=" + appVersion);
        if (null != commonListeners) {

            synchronized (commonListeners) {

                for (Handler handler : commonListeners) {

                    // Common listeners get four kinds of event on one list, told apart by what: 7
                    // for the sub-command signal, 8 for phone state, 9 for the app version here,
                    // and 11 for a camera image.
                    Message message = handler.obtainMessage(9);
                    message.obj = appVersion;
                    message.sendToTarget();
                }
            }
        }
    }

    public void notifyCommonCameraImage(CameraImage cameraImage) {
        log("notifyCommon  cameraImage=" + cameraImage);
        if (null != commonListeners) {

            synchronized (commonListeners) {

                for (Handler handler : commonListeners) {

                    Message message = handler.obtainMessage(11);
                    message.obj = cameraImage;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * obj holds the enum ordinal as an Integer, not the enum itself, so reordering the
     * ConnectionStatus constants changes what receivers see. A null status throws
     * NullPointerException as soon as any listener is registered. Connection listeners leave
     * through removeConnectionListener, clearConnectionListeners or clearAllListeners.
     */
    public void notifyConnectionStatusChanged(ConnectionStatusMessage.ConnectionStatus connectionStatus) {
        log("notifyConnectionStatusChanged  ConnectionStatus=" + connectionStatus);
        if (null != connectionListeners) {

            synchronized (connectionListeners) {

                for (Handler handler : connectionListeners) {

                    // 10 is the only what code that connection listeners receive.
                    Message message = handler.obtainMessage(10);
                    message.obj = connectionStatus.ordinal();
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Every notify goes through here and is logged at debug level with the NotificationCenter tag.
     */
    private static void log(String logMsg) {
        AppLog.logDebug("NotificationCenter", logMsg);
    }
}
