/*
 * Groups TimeLog records with a total count, a count and a uuid; each constructor fills a
 * different subset and sets the rest to -1 or null.
 */
package app.timelog;

import java.util.ArrayList;

public class TimeLogs {

	/**
	 * Set to -1 by each constructor that does not take it.
	 */
	long totalCount;
	long count;
	String uuid;
	ArrayList<TimeLog> logs;
	
	public TimeLogs() {
		super();
		totalCount = -1;
		count = -1;
		uuid = null;
		logs = new ArrayList<TimeLog>();
	}

	public TimeLogs(long totalCount, long count, ArrayList<TimeLog> logs) {
		super();
		this.totalCount = totalCount;
		this.count = count;
		this.logs = logs;
		uuid = null;
	}

	public TimeLogs(long count, String uuid) {
		super();
		this.count = count;
		this.uuid = uuid;
		totalCount = -1;
		// With logs left null, addLog does nothing for an instance built this way.
		logs = null;
	}
	
	public TimeLogs(String uuid, ArrayList<TimeLog> logs) {
		super();
		this.uuid = uuid;
		this.logs = logs;
		totalCount = -1;
		count = -1;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public ArrayList<TimeLog> getLogs() {
		return logs;
	}
	
	public void addLog(TimeLog log) {
		if (logs != null)
			logs.add(log);
	}

	@Override
	public String toString() {
		return "TimeLogs [totalCount=" + totalCount + ", count=" + count + ", uuid=" + uuid
		       + ", logs=" + logs + "]";
	}
	
}
