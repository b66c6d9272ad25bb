/*
 * Value object for one timed log record: two identifiers, a time, a type byte, content and
 * notification text, with getters for four fields and a toString listing all six.
 */
package app.timelog;

public class TimeLog {


	String uuid;
	long   time;
	byte   type;
	String devUUID;
	String content;
	String notifyContent;

	/**
	 * Every string starts empty and the numbers start at zero, so toString prints no null for a
	 * default instance.
	 */
	public TimeLog() {
		uuid = "";
		time = 0;
		type = 0;
		devUUID = "";
		content = "";
		notifyContent = "";
	}
	
	public TimeLog(String uuid, long time, byte type, String devUUID, String content,
	               String notifyContent) {
		super();
		this.uuid = uuid;
		this.time = time;
		this.type = type;
		this.devUUID = devUUID;
		this.content = content;
		this.notifyContent = notifyContent;
	}

	public long getTime() {
		return time;
	}

	public byte getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getNotifyContent() {
		return notifyContent;
	}

	@Override
	public String toString() {
		return "TimeLog [uuid=" + uuid + ", time=" + time + ", type=" + type + ", devUUID="
		       + devUUID + ", content=" + content + ", notifyContent=" + notifyContent + "]";
	}

}
