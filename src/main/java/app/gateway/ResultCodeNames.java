/*
 * Maps one-byte result codes to constant-style names; getCodeName looks a code up and returns null
 * for any code not listed.
 */
package app.gateway;

import java.util.HashMap;
import java.util.Map;

public class ResultCodeNames {
    /**
     * Filled once by the double-brace initializer, an anonymous HashMap subclass whose instance
     * block runs the puts. Keys are boxed Byte values, so a lookup matches only when a byte is
     * boxed, not an int.
     */
    private static final Map<Byte, String> messagesByCode = new HashMap<Byte, String>() {
        {
            put((byte) 0, "OK");
            put((byte) 1, "PROTOCOL_VERSION_MISMATCH");
            put((byte) 2, "UNKNOWN_SERVER_ERROR");
            put((byte) 3, "OLD_PASSWORD_WRONG");
            put((byte) 4, "RESOURCE_NOT_FOUND");
            put((byte) 5, "PACKAGE_INVALID");
            put((byte) 6, "ALREADY_USED");
            put((byte) 7, "NOT_IMPLEMENT_YET");

            put((byte) 8, "SIGNUP_FORMAT_ERROR");
            put((byte) 9, "MOBILE_UNACTIVITED");
            put((byte) 61, "ALREADY_USED_DUPLICATE_MOBILE");
            put((byte) 62, "ALREADY_USED_DUPLICATE_NAME");
            put((byte) 81, "SIGNUP_FORMAT_ERROR_MOBILE");
            put((byte) 82, "SIGNUP_FORMAT_ERROR_NAME");

            put((byte) 90, "GET_MOBILE_SMS_CODE_OK");

            put((byte) 10, "ACCOUNT_MISMATCH_WITH_ACCOUNTTYPE");
            put((byte) 15, "FAMILY_MEMBER_UPTO_LIMIT");
            put((byte) 17, "FAMILY_MEMBER_HAS_GATEWAY");
            put((byte) 18, "DEVICE_IS_BOUND");
        }
    };

    /**
     * Example: getCodeName((byte) 4) returns "RESOURCE_NOT_FOUND", while (byte) 11 returns null.
     */
    public static final String getCodeName(byte code) {
        synchronized (messagesByCode) {
            return messagesByCode.get(code);
        }
    }

}
