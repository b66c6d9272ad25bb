/*
 * LogSink that stores a threshold level, starting at Log.INFO until setLevel changes it.
 */
package app.logging.sink;

import android.util.Log;

public class LevelLogger implements LogSink {
	private int level;

	public LevelLogger() {
		this.level = Log.INFO;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
