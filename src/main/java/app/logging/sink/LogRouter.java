/*
 * Static entry point that forwards each setSink to one shared DelegatingSink created at class
 * load.
 */
package app.logging.sink;

public class LogRouter {
	private static DelegatingSink dispatcher;

	static {
		dispatcher = new DelegatingSink();
	}

	public static void setSink(LogSink sink) {
		dispatcher.setSink(sink);
	}

}
