/*
 * Pairs an integer code with string key-value parameters; the constructor stores the caller's map
 * itself, replacing the initial empty HashMap.
 */
package app.gateway;

import java.util.HashMap;
import java.util.Map;

public class KeyedParams {
    int code;
    Map<String, String> values = new HashMap<>();

    public KeyedParams(int code, Map<String, String> values) {
        this.code = code;
        this.values = values;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
