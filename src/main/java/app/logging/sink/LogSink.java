package app.logging.sink;

/**
 * Where log output goes: the router's dispatcher hands on to the sink that is set.
 */
public interface LogSink {
}
