/*
 * Declares a report sink taking prioritised lines, with flush, session id and context-based setup.
 */
package app.anr;

import android.content.Context;

import java.util.HashMap;

public interface Reporter {
    void init(Context context, HashMap<String, String> extras);
    void write(int priority, String line);
    void flush();
    String getSessionId();
}
