/*
 * LogSink with no behaviour, used as DelegatingSink's starting sink.
 */
package app.logging.sink;

public class NullSink implements LogSink {

	public NullSink() {
	}

}
