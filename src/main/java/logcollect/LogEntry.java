/*
 * Holds one collected message; LogCollector.toJson skips entries whose message is null.
 */
package logcollect;

public class LogEntry {
	private String message;

	public String getMessage() {
		return message;
	}

}
