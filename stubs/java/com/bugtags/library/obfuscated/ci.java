/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): a log
 * plug-in, which tells its kind.
 */
package com.bugtags.library.obfuscated;

public interface ci {
    int type();
}
