/*
 * Holds a replaceable LogSink, starting as a NullSink until setSink swaps it under a lock.
 */
package app.logging.sink;

public class DelegatingSink implements LogSink {
	private LogSink sink;

	public DelegatingSink() {
		sink = new NullSink();
	}

	public void setSink(LogSink sink) {
		synchronized (this) {
			this.sink = sink;
		}
	}

}
