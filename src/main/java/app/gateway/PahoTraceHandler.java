/*
 * Routes the Paho Android MQTT service's trace callbacks into the app log: debug traces are logged
 * at info level, errors at error level, and exceptions together with their throwable.
 */
package app.gateway;

import com.obvetec.scsdk.util.AppLog;

import org.eclipse.paho.android.service.MqttTraceHandler;

public class PahoTraceHandler implements MqttTraceHandler {

    @Override
    public void traceDebug(String tag, String message) {
        AppLog.logInfo(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        AppLog.logError(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        AppLog.logErrorWithThrowable(tag, message, e);
    }
}
