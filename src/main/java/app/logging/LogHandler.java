/*
 * handle installs a LevelLogger as LogRouter's sink, then passes this handler's LogConfig to the
 * shared LogCollector.
 */
package app.logging;

import logcollect.LogCollector;
import app.logging.sink.LevelLogger;
import app.logging.sink.LogRouter;

import com.bugtags.library.obfuscated.bd_2;

public class LogHandler {
	private LogConfig config;

	public LogHandler(LogConfig config) {
		super();
		this.config = config;
	}

	public void handle(bd_2 logCfg) {
		LevelLogger sinkDirector = new LevelLogger();
		// Inverts the scale, so a log level of 1 gives 4.
		sinkDirector.setLevel(5 - logCfg.getLogLevel());
		LogRouter.setSink(sinkDirector);
		LogCollector.getInstance().configure(config);
	}
}
