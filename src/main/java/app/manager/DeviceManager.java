/*
 * Finds and provisions a gateway on the local network, then sends device, family, camera and
 * gateway requests through CommandEngine. A search runs in stages: a background thread accepts one
 * TCP connection on port 25526 and parses the gateway's framed packet. It then asks CommandEngine
 * for a key and writes that key back to the gateway as a second framed packet. Two Handlers turn
 * the outcome into calls on the stored search callback, and a NotificationCenter listener signals
 * completion. Apart from getInstance and searchGateway, each public method wraps its arguments in
 * a frame object and passes it to CommandEngine.send. Any callback it gives only logs the reply or
 * maps it onto the caller's ResultCallback.
 */
package app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.device.Device;
import app.frame.legacy.BareLegacyFrame;
import app.frame.legacy.LegacyCommandFrame;
import app.frame.legacy.LegacyLabelFrame;
import app.frame.legacy.LegacyTextFrame;
import app.frame.legacy.LongPairTextFrame;
import app.frame.text.BoolTextFrame;
import app.frame.text.MultiTextFrame;
import app.frame.text.PrefixedTextFrame;
import app.frame.text.SingleTextFrame;
import app.frame.text.TextByteAccessorFrame;
import app.frame.text.TextByteFrame;
import app.frame.text.TextListFrame;
import app.frame.text.TextLongByteFrame;
import app.frame.text.TextOnlyFrame;
import app.frame.text.TextPairFrame;
import app.frame.typed.ShortCountFrame;
import app.frame.typed.ShortTextFrame;
import app.frame.typed.ShortTextFrameAlt;
import app.frame.typed.StringBoolFrame;
import app.frame.typed.StringBoolToggleFrame;
import app.frame.typed.StringByteFrame;
import app.gateway.CommandEngine;
import app.gateway.GatewayInfo;
import app.gateway.ImageBatch;
import app.gateway.ReplyResult;

import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Process-wide singleton whose search state (callback, sockets, streams and parsed gateway info)
 * lives in instance fields. A single search is tracked at a time, so starting a new search
 * replaces the callback and fields of the previous one.
 */
public class DeviceManager {
    /**
     * Created lazily by getInstance and never cleared, so it keeps the Context from the first
     * call.
     */
    private static DeviceManager mDeviceManager;

    private Context mContext;

    /**
     * Set by searchGateway and read from the search thread, the key-reply thread and both
     * Handlers, so it must be non-null before any search stage runs.
     */
    private ResultCallback<ArrayList<String>> mSearchGatewayCallback = null;

    /**
     * Opened in listenForGateway on the search thread, written to later from the thread started in
     * getGatewayKeyCallback, and released by closeAllSockets.
     */
    private ServerSocket mTCPServerSocket = null;
    private Socket mTCPSocket = null;
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;

    /**
     * Holds the list from parseGatewayPacket (UUID, model, version, in that order) and is handed
     * to the search callback when message 1 arrives.
     */
    private ArrayList<String> mGatewayInfo = null;

    /**
     * Turns search outcomes into callback calls: 1 reports success with mGatewayInfo, 2 reports a
     * general search failure, and 3 reports that the gateway is already bound. The no-argument
     * Handler constructor binds to the Looper of the thread that builds this DeviceManager, so
     * that thread must have one. Each callback call therefore runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mSearchGatewayResponseHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppLog.logDebug("DeviceManager", "mSearchGatewayResponseHandler msg.what=" + msg.what);
            switch (msg.what) {
                // Removing pending message 2 cancels the 120000 ms timeout posted in
                // handleGatewayKeyReply, so a finished search is not later reported as failed.
                case 1:
                    NotificationCenter.getInstance(mContext).removeGatewayListener(mNotifiedHandler);
                    mSearchGatewayResponseHandler.removeMessages(2);
                    mSearchGatewayCallback.onSuccess(mGatewayInfo);
                    break;

                // Reached from the accept or read timeout, any exception in listenForGateway, any
                // failure while sending the key, the two-minute wait expiring, or a key request
                // error other than 18.
                case 2:
                    NotificationCenter.getInstance(mContext).removeGatewayListener(mNotifiedHandler);
                    mSearchGatewayCallback.onError(40, "搜索网关失败");
                    closeAllSockets();
                    break;

                // Posted only by getGatewayKeyCallback.onError when CommandEngine reports error
                // code 18.
                case 3:
                    NotificationCenter.getInstance(mContext).removeGatewayListener(mNotifiedHandler);
                    mSearchGatewayCallback.onError(41, "网关已经被其他用户绑定");
                    closeAllSockets();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Added to NotificationCenter just before the key packet is written, and removed again by
     * whichever message 1, 2 or 3 ends the search. Message 5 is the only code it acts on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mNotifiedHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppLog.logDebug("DeviceManager", "mNotifiedHandler msg.what=" + msg.what);
            switch (msg.what) {
                case 5:
                    AppLog.logDebug("DeviceManager", "mNotifiedHandler GATEWAY_SETUP_DONE");
                    // Hands over to the search handler rather than calling the callback here, so
                    // that case 1 does the listener removal and timeout cancel in one place.
                    mSearchGatewayResponseHandler.sendEmptyMessage(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives CommandEngine's answer to the key request sent in listenForGateway for a type 18
     * packet.
     */
    private ResultCallback getGatewayKeyCallback = new ResultCallback<ReplyResult>() {
        @Override
        public void onSuccess(final ReplyResult replyHolder) {
            // The key write and flush are blocking socket I/O, so they run on a new thread and not
            // on whatever thread CommandEngine delivers the reply on.
            Runnable r = new Runnable() {
                public void run() {
                    handleGatewayKeyReply(replyHolder);
                }
            };
            Thread t = new Thread(r);
            t.start();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            AppLog.logError("DeviceManager", "getGatewayKeyCallback onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            // Error code 18 is the one case reported as "already bound" (message 3); every other
            // code becomes the general failure (message 2).
            if ((errorCode == 18)) {
                mSearchGatewayResponseHandler.sendEmptyMessage(3);
            } else {
                mSearchGatewayResponseHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Reached only through getInstance, which keeps a single instance.
     */
    private DeviceManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the one shared instance and ignores the context argument after the first call. The
     * first call must come from a thread with a Looper, because the Handler fields are built
     * during construction.
     */
    public static DeviceManager getInstance(Context context) {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager(context);
        }
        return mDeviceManager;
    }

    /**
     * Builds the key packet from the reply text, which Utils.encodeUtf8 turns into bytes. It then
     * writes the packet over the socket the gateway opened, and waits for NotificationCenter
     * rather than for a socket reply. Whether the search succeeds is decided later by message 1
     * (setup done) or the delayed message 2 (timeout).
     */
    private void handleGatewayKeyReply(ReplyResult replyHolder) {
        AppLog.logDebug("DeviceManager", "getGatewayKeyCallback onSuccess");
        byte[] gwKeyPacket = buildGatewayKeyPacket(Utils.encodeUtf8(replyHolder.getText()));
        try {
            // The listener is added before the write, so it is already in place by the time the
            // gateway can act on the key.
            NotificationCenter.getInstance(mContext).addGatewayListener(mNotifiedHandler);
            mOutputStream.write(gwKeyPacket);

            // If no setup-done notification cancels it within 120000 ms (two minutes), this
            // delayed message reports the search as failed.
            mSearchGatewayResponseHandler.sendEmptyMessageDelayed(2, 120000L);
            AppLog.logDebug("DeviceManager", "getGatewayKeyCallback onSuccess after mSearchGatewayResponseHandler postDelayed");

            mOutputStream.flush();
            AppLog.logDebug("DeviceManager", "getGatewayKeyCallback onSuccess after flush");

            // The socket is no longer needed once the key is flushed, because the remaining result
            // comes through NotificationCenter.
            closeAllSockets();
        } catch (IOException ioe) {
            AppLog.logError("DeviceManager", "getGatewayKeyCallback onSuccess IOException ex=" + ioe.getLocalizedMessage());
            ioe.printStackTrace();
            mSearchGatewayResponseHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            AppLog.logErrorWithThrowable("DeviceManager", "getGatewayKeyCallback onSuccess exception:" + e.getLocalizedMessage(), e);

            StackTraceElement[] arr = e.getStackTrace();
            AppLog.logDebug("Serious", "STACKTRACE Begin :" + e.getLocalizedMessage());
            for (StackTraceElement anArr : arr) {
                AppLog.logDebug("   at ", anArr.getClassName() + "." + anArr.getMethodName() + "(" + anArr.getFileName() + ":" + anArr.getLineNumber() + ")");
            }
            AppLog.logDebug("Serious", "STACKTRACE End");

            e.printStackTrace();
            mSearchGatewayResponseHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Stores the callback and starts the search on a SearchThread, so the blocking accept and read
     * in listenForGateway stay off the caller's thread. Results arrive later through onWarning,
     * onSuccess or onError on the stored callback.
     */
    public void searchGateway(ResultCallback<ArrayList<String>> callBack) {
        AppLog.logDebug("DeviceManager", "searchGateway");
        mSearchGatewayCallback = callBack;
        new SearchThread().start();
    }

    /**
     * Listens once for the gateway's TCP connection and reads its first packet. It then branches
     * on the type byte at offset 2: 18 starts key provisioning, 20 reports a reset-password
     * completion, and anything else is an error. Branches that do not go on to the key request
     * close all sockets themselves.
     */
    private void listenForGateway() {
        AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect");
        try {
            mTCPServerSocket = new ServerSocket();
            mTCPServerSocket.setReuseAddress(true);
            // The accept waits at most 120000 ms. If it expires, SocketTimeoutException is caught
            // below and message 2 reports the failure.
            mTCPServerSocket.setSoTimeout(120000);
            // Reuse-address is set before bind so the fixed port can be bound again soon after a
            // previous search closed it.
            mTCPServerSocket.bind(new InetSocketAddress(25526));

            AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect before accept() wait...");
            mTCPSocket = mTCPServerSocket.accept();
            AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect accepted!");
            if (null != mTCPSocket) {
                mTCPSocket.setKeepAlive(true);
                // Reads on the accepted socket also time out after 120000 ms.
                mTCPSocket.setSoTimeout(120000);

                mInputStream = mTCPSocket.getInputStream();
                mOutputStream = mTCPSocket.getOutputStream();
                byte[] buf = new byte[1024];
                if (null != mInputStream) {
                    // The whole packet is expected from this single read of up to 1024 bytes. A
                    // packet split across reads is parsed from its first part only.
                    int length = mInputStream.read(buf);
                    AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect accepted length = " + length + ",type = " + buf[2]);
                    AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect accepted buf = " + buf.toString());
                    // At least 3 bytes are needed before buf[2] can be trusted as the type. A read
                    // that returns -1 at end of stream also falls into the protocol_data_error
                    // branch.
                    if (length > 2) {
                        if (18 == buf[2]) {
                            mGatewayInfo = parseGatewayPacket(buf, length);
                            AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect send gateway uuid to server");

                            // Progress code 1 tells the caller that the gateway identity was
                            // received before the key round trip starts.
                            mSearchGatewayCallback.onWarning(1, "Receive Gateway Mac Address");

                            // The gateway UUID, element 0 of the parsed list, is what the key
                            // request is built from. Its result arrives in getGatewayKeyCallback.
                            PrefixedTextFrame getGWKeyMsg = new PrefixedTextFrame(mGatewayInfo.get(0));
                            CommandEngine.send(mContext, getGWKeyMsg, getGatewayKeyCallback);
                        } else if (20 == buf[2]) {
                            AppLog.logDebug("DeviceManager", "listenAndWaitGatewayTCPConnect type=0x14");
                            //callback for reset password
                            mSearchGatewayCallback.onWarning(2, "Gateway Reset Password Done");
                            closeAllSockets();
                        } else {
                            mSearchGatewayCallback.onError(1, "unknown_type");
                            closeAllSockets();
                        }
                    } else {
                        mSearchGatewayCallback.onError(2, "protocol_data_error");
                        closeAllSockets();
                    }
                }
            }
        } catch (SocketTimeoutException se) {
            mSearchGatewayResponseHandler.sendEmptyMessage(2);
            AppLog.logError("DeviceManager", "listenAndWaitGatewayTCPConnect SocketTimeoutException ex=" + se.getLocalizedMessage());
            se.printStackTrace();
        } catch (Exception ioe) {
            mSearchGatewayResponseHandler.sendEmptyMessage(2);
            AppLog.logError("DeviceManager", "listenAndWaitGatewayTCPConnect IOException ex=" + ioe.getLocalizedMessage());
            ioe.printStackTrace();
        }
    }

    /**
     * Closes both streams, the accepted socket and the server socket, skipping any that are null
     * or already closed. Only the server socket field is reset to null. An IOException from one
     * close is logged and skips the closes after it.
     */
    private void closeAllSockets() {
        AppLog.logDebug("DeviceManager", "closeAllTCPSocket");
        try {
            if (null != mInputStream) {
                mInputStream.close();
            }
            if (null != mOutputStream) {
                mOutputStream.close();
            }
            if (null != mTCPSocket && !mTCPSocket.isClosed()) {
                mTCPSocket.close();
            }
            if (null != mTCPServerSocket && !mTCPServerSocket.isClosed()) {
                mTCPServerSocket.close();
                mTCPServerSocket = null;
            }

        } catch (IOException ioe) {
            AppLog.logError("DeviceManager", "closeAllTCPSocket IOException ex=" + ioe.getLocalizedMessage());
            ioe.printStackTrace();
        }
    }

    /**
     * Decodes a type 18 packet into [UUID, model, version], or returns null when a check fails.
     * Layout: bytes 0-1 are 0xFF, byte 2 is the type, byte 3 the version, bytes 4-5 a big-endian
     * model length, bytes 6-17 the masked UUID and the model from byte 18, with the last two bytes
     * 0xFE.
     */
    private ArrayList<String> parseGatewayPacket(byte[] mInputData, int mLength) {
        AppLog.logDebug("DeviceManager", "parseTCPPacketSendByGateway mInputData=" + mInputData + ",mLength=" + mLength + ",mInputData.Type=" + mInputData[2]);
        ArrayList<String> mGatewayInfoList = new ArrayList<String>();
        // Packets of 20 bytes or fewer are rejected, so a 12-byte UUID and the header always fit
        // before the UUID is read.
        if (null != mInputData && mLength > 20) {
            if (18 == mInputData[2]) {
                // packet is framed by 0xFF 0xFF ... 0xFE 0xFE
                int validationValue1 = 0xff & mInputData[0];
                int validationValue2 = 0xff & mInputData[1];
                int validationValue3 = 0xff & mInputData[mLength - 2];
                int validationValue4 = 0xff & mInputData[mLength - 1];

                // UUID bytes are masked with (type + version + 1)
                byte xor = (byte) ((0xff & mInputData[2]) + (0xff & mInputData[3]) + 1);
                // The frame markers are compared only at the ends of the bytes actually read
                // (mLength), not at the end of the 1024-byte buffer.
                if (255 == validationValue1 && 255 == validationValue2 && 254 == validationValue3 && 254 == validationValue4) {
                    byte[] gatewayUUIDByte = new byte[12];
                    for (int i = 0; i < gatewayUUIDByte.length; i++) {
                        gatewayUUIDByte[i] = (byte) ((0xff & mInputData[6 + i]) ^ xor);
                    }
                    mGatewayInfoList.add(Utils.decodeUtf8(gatewayUUIDByte));

                    // Example: byte 4 = 0 and byte 5 = 5 give 0 * 256 + 5 = 5, so the model is
                    // bytes 18 to 22. Unlike the UUID, the model bytes are copied without a mask.
                    int modelByteArrLength = ((0xff & mInputData[4]) * 256) + (0xff & mInputData[5]);
                    byte[] modelByte = new byte[modelByteArrLength];
                    for (int i = 0; i < modelByte.length; i++) {
                        modelByte[i] = (byte) ((0xff & mInputData[18 + i]));
                    }
                    mGatewayInfoList.add(Utils.decodeUtf8(modelByte));


                    // The version byte is read unsigned, so 0xC8 becomes "200" rather than a
                    // negative number.
                    mGatewayInfoList.add(String.valueOf(0xff & mInputData[3]));

                    AppLog.logDebug("DeviceManager", "parseTCPPacketSendByGateway gatewayInfo UUID=" + mGatewayInfoList.get(0) + ",Model=" + mGatewayInfoList.get(1) + ",version=" + mGatewayInfoList.get(2));
                    return mGatewayInfoList;
                }
            }
        }
        // Reached on a short packet, a wrong type or missing 0xFF/0xFE markers.
        return null;
    }

    /**
     * Builds the reply frame for the gateway: two 0xFF bytes, type 19, version 1, a two-byte
     * big-endian key length, the masked key, then two 0xFE bytes. It returns null for a null key.
     */
    private byte[] buildGatewayKeyPacket(byte[] gatewayKey) {
        AppLog.logDebug("DeviceManager", "buildGateWayKeyPacket key length=" + (null == gatewayKey ? 0 : gatewayKey.length));
        if (null == gatewayKey) {
            return null;
        }

        int gatewayKeyLength = gatewayKey.length;
        final byte STREAM_BEGIN_BYTE = (byte) 0xff;
        byte STREAM_TYPE = 19;
        byte STREAM_VERSION = 1;
        // The 8 extra bytes are the 6 header bytes plus the 2 trailing 0xFE bytes.
        int gatewayKeyLengthPlus8 = gatewayKeyLength + 8;

        byte[] gwKeyPacket = new byte[gatewayKeyLengthPlus8];
        gwKeyPacket[0] = STREAM_BEGIN_BYTE;
        gwKeyPacket[1] = STREAM_BEGIN_BYTE;
        gwKeyPacket[2] = STREAM_TYPE;
        gwKeyPacket[3] = STREAM_VERSION;
        // Example: a 300-byte key gives 300 / 256 = 1 and 300 % 256 = 44, so bytes 4-5 are 1 and
        // 44, and the packet is 308 bytes long. Keys longer than 65535 bytes cannot be
        // represented, because the high byte is truncated by the cast.
        int gateWayKeyLengthH = gatewayKeyLength / 256;
        int gateWayKeyLengthL = gatewayKeyLength % 256;
        gwKeyPacket[4] = (byte) gateWayKeyLengthH;
        gwKeyPacket[5] = (byte) gateWayKeyLengthL;

        // key bytes are masked with 0x15
        for (int i = 0; i < gatewayKeyLength; i++) {
            gwKeyPacket[6 + i] = (byte) (gatewayKey[i] ^ 0x15);
        }

        gwKeyPacket[gatewayKeyLengthPlus8 - 2] = (byte) 0xfe;
        gwKeyPacket[gatewayKeyLengthPlus8 - 1] = (byte) 0xfe;
        AppLog.logDebug("DeviceManager", "buildGateWayKeyPacket gwKeyPacket length=" + gwKeyPacket.length);
        return gwKeyPacket;
    }

    /**
     * Sends the alarm-on frame with no callback, so the caller gets no result or error.
     */
    public void enableAlarm(String deviceUUID) {
        BoolTextFrame msg = new BoolTextFrame(true, deviceUUID);
        CommandEngine.send(mContext, msg, null);
    }

    /**
     * Same frame type as enableAlarm, with the flag false; again no callback.
     */
    public void disableAlarm(String deviceUUID) {
        BoolTextFrame msg = new BoolTextFrame(false, deviceUUID);
        CommandEngine.send(mContext, msg, null);
    }

    /**
     * Forwards CommandEngine's error unchanged. On success it passes the reply's protocol-map
     * values straight to the caller as the family map.
     */
    public void getAllFamilies(final ResultCallback<Map<String, String>> callback) {
        BareLegacyFrame familyQueryMsg = new BareLegacyFrame();

        CommandEngine.send(mContext, familyQueryMsg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "getAllFamilies familyQueryMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                Map<String, String> myFamily = replyHolder.getProtocolMap().getValues();
                AppLog.logDebug("DeviceManager", "getAllFamilies familyQueryMsg onSuccess myFamily.size()=" + myFamily.size());
                callback.onSuccess(myFamily);
            }
        });
    }

    /**
     * Builds the device list from two sequential requests. The first returns the devices of the
     * family keyed by UUID, and the second returns their current data under the same keys. A
     * failure of either request goes to callback.onError, and the second request is sent only
     * after the first succeeds.
     */
    public void getAllDevInfoByFamilyUUID(final String familyUUID, final ResultCallback<ArrayList<Device>> callback) {
        LegacyLabelFrame devQueryMsg = new LegacyLabelFrame(familyUUID);

        CommandEngine.send(mContext, devQueryMsg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult replyHolder) {
                final Map<String, Device> devList = replyHolder.getDeviceMap();
                AppLog.logDebug("DeviceManager", "getAllDevInfoByFamilyUUID devQueryMsg onSuccess devList.size()=" + devList.size());
                for (Entry<String, Device> entry : devList.entrySet()) {
                    AppLog.logDebug("DeviceManager", ">> Device UUID=" + entry.getKey());
                    AppLog.logDebug("DeviceManager", ">> Device Name=" + entry.getValue().getDeviceName());
                }

                // Sent from inside the first reply's success handler, so devList is already known
                // when the data reply is merged into it.
                LegacyTextFrame devDataQueryMsg = new LegacyTextFrame(familyUUID);
                CommandEngine.send(mContext, devDataQueryMsg, new ResultCallback<ReplyResult>() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        AppLog.logDebug("DeviceManager", "getAllDevInfoByFamilyUUID devDataQueryMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onSuccess(ReplyResult replyHolder) {
                        Map<String, Device> devicesData = replyHolder.getDeviceMap();
                        AppLog.logDebug("DeviceManager", "getAllDevInfoByFamilyUUID devDataQueryMsg onSuccess devicesData.size()=" + devicesData.size());
                        ArrayList<Device> finalDeviceList = new ArrayList<Device>();

                        // Walks the first reply, so the result has exactly one entry per listed
                        // device. Devices with data are updated in place via updateFrom, devices
                        // without data are kept as listed, and entries that appear only in the
                        // data reply are dropped. Example: listed A and B, data for B and C, gives
                        // [A, B updated].
                        for (Entry<String, Device> entry : devList.entrySet()) {
                            Device device = devicesData.get(entry.getKey());
                            if (null != device) {
                                entry.getValue().updateFrom(device);
                                finalDeviceList.add(entry.getValue());
                            } else {
                                finalDeviceList.add(entry.getValue());
                            }
                        }
                        callback.onSuccess(finalDeviceList);
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "getAllDevInfoByFamilyUUID devQueryMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Fire-and-forget toggle with no callback; the outcome is not reported.
     */
    public void setDeviceOption(String deviceUUID, boolean turnOn) {
        StringBoolToggleFrame msg = new StringBoolToggleFrame(deviceUUID, turnOn);
        CommandEngine.send(mContext, msg, null);
    }

    /**
     * Both reply paths check callback for null, so callers may pass null and still send the
     * delete.
     */
    public void deleteDeviceByUUID(String deviceUUID, final ResultCallback<String> callback) {
        SingleTextFrame deleteDevMsg = new SingleTextFrame(deviceUUID);

        CommandEngine.send(mContext, deleteDevMsg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "delDeviceByUUID DeleteDevMsg onSuccess ReplyHolder.getStatus()=" + replyHolder.getType());
                if (null != callback) {
                    callback.onSuccess("successful");
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "delDeviceByUUID DeleteDevMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }

            }
        });
    }

    /**
     * Unlike deleteDeviceByUUID, the callback is used without a null check, so it must be
     * non-null.
     */
    public void renameDeviceByUUID(final String deviceUUID, final String newName, final ResultCallback<String> callback) {
        TextPairFrame devRenameMsg = new TextPairFrame(deviceUUID, newName);

        CommandEngine.send(mContext, devRenameMsg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "RenameDeviceByUUID DevRenameMsg onSuccess ReplyHolder.getStatus()=" + replyHolder.getType());
                callback.onSuccess("successful");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "RenameDeviceByUUID DevRenameMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the gateway UUID with an empty second text and byte 2. It reports only success or the
     * forwarded error, and the callback must be non-null.
     */
    public void delFamilyByGatewayUUID(String gatewayUUID, final ResultCallback<String> callback) {
        TextByteAccessorFrame delGatewayMsg = new TextByteAccessorFrame(gatewayUUID, "", (byte) 2);

        CommandEngine.send(mContext, delGatewayMsg, new ResultCallback<ReplyResult>() {
            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "delFamilyByGatewayUUID ManageFamilyMsg onSuccess ReplyHolder.getStatus()=" + replyHolder.getType());
                callback.onSuccess("successful");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "delFamilyByGatewayUUID ManageFamilyMsg errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * The result is only logged; callers are not told whether the command succeeded.
     */
    public void enableInfraredCtrl(String deviceUUID, int value) {
        ShortTextFrameAlt msg = new ShortTextFrameAlt(deviceUUID, value);
        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "enableInfraredCtrl onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult t) {
                t.getType();
                AppLog.logDebug("DeviceManager", "enableInfraredCtrl onSuccess t.getStatus()=" + t.getType());
            }
        });
    }

    /**
     * Same pattern as enableInfraredCtrl with a different frame type. Replies and errors are only
     * logged.
     */
    public void enableTemperatureCtrl(String deviceUUID, int value) {
        ShortCountFrame msg = new ShortCountFrame(deviceUUID, value);
        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "enableTemperatureCtrl onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult t) {
                t.getType();
                AppLog.logDebug("DeviceManager", "enableTemperatureCtrl onSuccess t.getStatus()=" + t.getType());
            }
        });
    }

    /**
     * Same pattern again, with ShortTextFrame. No outcome reaches the caller.
     */
    public void enableHumidityCtrl(String deviceUUID, int value) {
        ShortTextFrame msg = new ShortTextFrame(deviceUUID, value);
        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "enableHumidityCtrl onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult t) {
                t.getType();
                AppLog.logDebug("DeviceManager", "enableHumidityCtrl onSuccess t.getStatus()=" + t.getType());
            }
        });
    }

    /**
     * On success passes the reply's GatewayInfo object to the caller as is; errors are forwarded
     * unchanged.
     */
    public void queryGatewayInfo(String deviceUUID, final ResultCallback<GatewayInfo> callback) {
        LegacyCommandFrame msg = new LegacyCommandFrame(deviceUUID);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "queryGatewayInfo onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "queryGatewayInfo onSuccess replyHolder.getStatus()=" + replyHolder.getType());
                GatewayInfo info = replyHolder.getGatewayVersion();
                callback.onSuccess(info);
            }
        });
    }

    /**
     * Reports the fixed string "successful" on any reply CommandEngine treats as success. The
     * callback must be non-null.
     */
    public void startFirmwareUpdate(String deviceUUID, final ResultCallback<String> callback) {
        TextOnlyFrame msg = new TextOnlyFrame(deviceUUID);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "startFirmwareUpdate onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "queryGatewayInfo onSuccess replyHolder.getStatus()=" + replyHolder.getType());
                callback.onSuccess("successful");
            }
        });
    }

    /**
     * All camera credentials and the type are packed into one MultiTextFrame. Success is reported
     * as "successful" and errors are forwarded.
     */
    public void addNewCamera(final String cameraUid, final String userName, final String password, final String account, final int cameraType, final ResultCallback<String> callback) {
        MultiTextFrame msg = new MultiTextFrame(cameraUid, userName, password, account, cameraType);
        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "addNewCamera onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "addNewCamera onSuccess replyHolder.getStatus()=" + replyHolder.getType());
                callback.onSuccess("successful");
            }
        });
    }

    /**
     * Sends the volume as a single byte. The reply body is ignored apart from logging.
     */
    public void setGatewayVolume(String deviceUUID, byte volumeValue, final ResultCallback<String> callback) {
        TextByteFrame msg = new TextByteFrame(deviceUUID, volumeValue);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "setGatewayVolume onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "setGatewayVolume onSuccess replyHolder.getStatus()=" + replyHolder.getType());
                callback.onSuccess("successful");
            }
        });
    }

    /**
     * Fire-and-forget flag with no callback, using a different frame type from setDeviceOption.
     */
    public void setDeviceFlag(String deviceUUID, boolean turnOn) {
        StringBoolFrame msg = new StringBoolFrame(deviceUUID, turnOn);
        CommandEngine.send(mContext, msg, null);
    }

    /**
     * Fire-and-forget level byte with no callback.
     */
    public void setDeviceLevel(String deviceUUID, byte level) {
        StringByteFrame msg = new StringByteFrame(deviceUUID, level);
        CommandEngine.send(mContext, msg, null);
    }

    /**
     * Requests images for one camera between startTime and endTime. The reply's ImageBatch is
     * handed back after its total, returned and list counts are logged.
     */
    public void queryCameraImages(String deviceUUID, String cameraID, long startTime, long endTime, final ResultCallback<ImageBatch> callback) {
        LongPairTextFrame msg = new LongPairTextFrame(deviceUUID, cameraID, startTime, endTime);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "queryCameraImagesFromServer onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "queryCameraImagesFromServer onSuccess replyHolder.getStatus()=" + replyHolder.getType());
                // getImages() is dereferenced for the log line, so the batch is expected to carry
                // a non-null image list.
                ImageBatch cameraImageBatch = replyHolder.getCameraImages();
                AppLog.logDebug("DeviceManager", "queryCameraImagesFromServer totalImagesCount=" + cameraImageBatch.getTotalCount());
                AppLog.logDebug("DeviceManager", "queryCameraImagesFromServer returnImagesCount=" + cameraImageBatch.getReturnedCount());
                AppLog.logDebug("DeviceManager", "queryCameraImagesFromServer images.size()=" + cameraImageBatch.getImages().size());
                callback.onSuccess(cameraImageBatch);
            }
        });
    }

    /**
     * Sends the count and the identifiers to delete in one frame. Success is reported as the
     * string "onSuccess", unlike the "successful" used by the other methods.
     */
    public void deleteCameraImages(String deviceUUID, String cameraID, long imageCount, ArrayList<String> imageDeleteList, final ResultCallback<String> callback) {
        TextListFrame msg = new TextListFrame(deviceUUID, cameraID, imageCount, imageDeleteList);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "deleteCameraImage onSuccess status=" + replyHolder.getType());
                callback.onSuccess("onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "deleteCameraImage onFailure errorCode=" + errorCode + ",errorMsg=" + errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Like deleteDeviceByUUID, this method null-checks the callback on both paths, so a null
     * callback still sends the update request.
     */
    public void appUpdateGateway(String gatewayUUID, int version, byte type, final ResultCallback<String> callback) {
        TextLongByteFrame msg = new TextLongByteFrame(gatewayUUID, version, type);

        CommandEngine.send(mContext, msg, new ResultCallback<ReplyResult>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("DeviceManager", "appUpdateGateway onFailure errorCode=" + errorCode + ", errorMsg=" + errorMessage + ", callback=" + callback);
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(ReplyResult replyHolder) {
                AppLog.logDebug("DeviceManager", "appUpdateGateway onSuccess replyHolder.getStatus()=" + replyHolder.getType() + ", callback=" + callback);
                if (null != callback) {
                    callback.onSuccess("successful");
                }
            }
        });
    }

    /**
     * Runs listenForGateway so that searchGateway returns at once while accept and read block on
     * this thread.
     */
    private class SearchThread extends Thread {
        @Override
        public void run() {
            listenForGateway();
        }
    }

}
