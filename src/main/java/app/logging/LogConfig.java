/*
 * Mutable holder for a level and a tag that LogCollector.configure reads; the level starts at 0.
 */
package app.logging;

public class LogConfig {
	
	private int level;
	private String tag = null;
	
	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
