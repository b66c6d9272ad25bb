/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): a
 * configuration read by key.
 */
package com.bugtags.library.obfuscated;

public abstract class bo_2 {
    public abstract boolean getBoolean(String key);

    public abstract int getInteger(String key);

    public abstract String getString(String key);
}
