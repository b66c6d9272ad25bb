/*
 * Stand-in for a Bugtags SDK type under its obfuscated name (see com.bugtags.library.Bugtags): the
 * listener a log plug-in is given. The app calls nothing on it.
 */
package com.bugtags.library.obfuscated;

public interface cj {
}
