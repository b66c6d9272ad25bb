/*
 * Parses JSON either from raw text or from an already-built object.
 */
package android.goscam.anc.json;

import org.json.JSONObject;

public interface IJsonParser {
	
	public void parse(String jsonStr);
	
	public void parse(JSONObject jsonObj);

}
