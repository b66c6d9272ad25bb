/*
 * Process-wide collector of LogEntry records, created through a holder class. configure takes the
 * tag and, when the level is not 20, rebuilds the entry store with that level while keeping
 * existing entries. toJson feeds each non-null message to an l_2 writer over a StringWriter and
 * returns the text; on IOException it prints the error and returns what was written.
 */
package logcollect;

import app.logging.LogConfig;

import com.bugtags.library.obfuscated.ci;
import com.bugtags.library.obfuscated.cj;
import com.bugtags.library.obfuscated.d_2;
import com.bugtags.library.obfuscated.l_2;

import java.io.IOException;
import java.io.StringWriter;

public class LogCollector implements ci {

	/**
	 * The nested holder defers creating the instance until getInstance is first called, and class
	 * initialisation runs that creation once.
	 */
	private static class Holder {
		private static final LogCollector instance = new LogCollector();
	}

	public static LogCollector getInstance() {
		return Holder.instance;
	}

	private d_2<LogEntry> entries;
	private LogConfig config;
	private String tag;
	private cj listener;

	public void setListener(cj listener) {
		this.listener = listener;
	}

	private LogCollector() {
		super();
		entries = new d_2<LogEntry>(20); // default
	}

	public void configure(LogConfig config) {
		this.config = config;
		this.tag = this.config.getTag();
		if (this.config.getLevel() != 20) {
			d_2<LogEntry> n = new d_2<LogEntry>(config.getLevel());
			// Old entries are copied before clearing, so changing the level keeps what was
			// collected so far.
			if (entries.size() > 0) {
				n.addAll(entries);
				entries.clear();
			}
			this.entries = n;
		}
	}

	public void clear() {
		this.entries.clear();
	}

	public String toJson() {
		StringWriter sw = new StringWriter();
		l_2 writer = new l_2(sw);
		try {
			writer.G();
			for (LogEntry e : entries) {
				if (e.getMessage() != null) {
					writer.f(e.getMessage());
				}
			}
			writer.F();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sw.toString();
	}

	@Override
	public int type() {
		return 5;
	}

}
