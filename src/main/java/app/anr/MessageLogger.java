/*
 * Declares a single logging callback that takes any number of message parts.
 */
package app.anr;

public interface MessageLogger {
	public void log(Object... msg);
}
