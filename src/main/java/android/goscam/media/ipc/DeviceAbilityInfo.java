/*
 * Holds a camera's yes/no abilities (pir, ptz, mic, speaker, temperature) and two resolution
 * numbers. These are filled either from a device ability response or from a JSON string.
 * getJsonString writes the same keys that the JSON constructor reads, with booleans as 1 or 0, so
 * a stored string rebuilds an object with the same values. A null response or unparsable JSON
 * leaves every flag false and both resolutions 0.
 */
package android.goscam.media.ipc;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAbilityInfo {
	private boolean pir;
	private boolean ptz;
	private boolean mic;
	private boolean speaker;
	private boolean temperature;

    private int resolution;
    private int resolution_sd;
	
	/**
	 * These key constants are per-instance, but they are set before any constructor body runs, so
	 * the constructors can use them as keys.
	 */
	private final String PREFIX = "ability_";
	
	/**
	 * The pir field is stored and read under this key, ability_pri.
	 */
	public final String PRI = PREFIX + "pri";
	public final String PTZ = PREFIX + "ptz";
	public final String MIC = PREFIX + "mic";
	public final String SPEAKER = PREFIX + "speaker";
	public final String TEMPERATURE = PREFIX + "temperature";
    public final String RESOLUTION = PREFIX + "resolution";
    public final String RESOLUTION_SD = PREFIX + "resolution_sd";
	
	public DeviceAbilityInfo(AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp dressp){
		if(dressp == null){
			return ;
		}
		// Each flag is true only when the response field equals exactly 1; 2 or any other value
		// reads as false.
		pir = dressp.pir_flag == 1;
        ptz = dressp.ptz_flag == 1;
        mic = dressp.mic_flag == 1;
        speaker = dressp.speaker_flag == 1;
        temperature = dressp.temperature_flag == 1;

        resolution = dressp.resolution_flag;
        resolution_sd = dressp.resolution_sub_flag;
	}
	
	public DeviceAbilityInfo(String abilityJson){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(abilityJson);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning here on bad JSON skips getInt, so the resolutions stay 0 rather than
			// taking getInt's default of 720.
			return;
		}
		pir = getValue(jsonObject, PRI);
		ptz = getValue(jsonObject, PTZ);
        mic = getValue(jsonObject, MIC);
        speaker = getValue(jsonObject, SPEAKER);
        temperature = getValue(jsonObject, TEMPERATURE);

        resolution = getInt(jsonObject, RESOLUTION);
        resolution_sd = getInt(jsonObject, RESOLUTION_SD);
	}
	
	public String getJsonString(){
		JSONObject jsonObject = new JSONObject();
		put(jsonObject, PRI, pir);
		put(jsonObject, PTZ, ptz);
        put(jsonObject, MIC, mic);
        put(jsonObject, SPEAKER, speaker);
        put(jsonObject, TEMPERATURE, temperature);
        put(jsonObject, RESOLUTION, resolution);
        put(jsonObject, RESOLUTION_SD, resolution_sd);
		return jsonObject.toString();
	}
	
	private void put(JSONObject jsonObject, String key, boolean value){
		try {
			jsonObject.put(key, value ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void put(JSONObject jsonObject, String key, int value){
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * A flag counts only when the stored value's string form is "1", so the int 1 written by put
	 * reads true, while a JSON true or 1.0 reads false. A missing key gives false.
	 */
	private boolean getValue(JSONObject jsonObject, String key){
		if(!jsonObject.has(key))
			return false;
		String temp = null;
		try {
			temp = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return temp.equals("1");
	}

    // missing or unreadable values default to 720
    private int getInt(JSONObject jsonObject, String key){
        if(!jsonObject.has(key))
            return 720;
        else {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 720;
    }

	public boolean hasPir() {
		return pir;
	}
	
	public boolean hasPtz() {
		return ptz;
	}
	
	public boolean hasMic() {
		return mic;
	}
	
	public boolean hasSpeaker() {
		return speaker;
	}
	
	public boolean hasTemperature() {
		return temperature;
	}

    public int getResolution() {
        return resolution;
    }

    public int getResolutionSD() {
        return resolution_sd;
    }
}
