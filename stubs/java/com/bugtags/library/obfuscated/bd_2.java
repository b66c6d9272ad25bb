/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): the log
 * settings the SDK hands to the app's log handler.
 */
package com.bugtags.library.obfuscated;

public class bd_2 {
    private int logLevel;

    public int getLogLevel() {
        return logLevel;
    }
}
