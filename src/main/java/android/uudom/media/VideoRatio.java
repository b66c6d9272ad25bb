/*
 * Fixed width-by-height pairs in landscape and portrait, stored as floats, with UNKNOWN (0, 0) as
 * the fallback.
 */
package android.uudom.media;

public enum VideoRatio {
	VR_1920x1080(1920, 1080),
	VR_1280x960(1280, 960),
	VR_1280x720(1280, 720),
	VR_720x576(720, 576),
	VR_640x480(640, 480),
	VR_640x240(640, 240),
	VR_1080x1920(1080, 1920),
	VR_720x1280(720, 1280),
	VR_576x720(576, 720),
	VR_480x640(480, 640),
	VR_240x640(240, 640),
	
	UNKNOWN(0, 0)
	;

	final public float WIDTH;
	final public float HEIGHT;
	
	private VideoRatio(float w, float h) {
		WIDTH = w;
		HEIGHT = h;
	}
	
	/**
	 * Needs an exact float match on both sides, e.g. parse(1280, 720) gives VR_1280x720 while
	 * parse(720, 720) gives UNKNOWN.
	 */
	public static VideoRatio parse(float w, float h) {
		VideoRatio ret = UNKNOWN;
		
		for(VideoRatio v : VideoRatio.values()) {
			if(v.WIDTH == w && v.HEIGHT == h) {
				ret = v;
				break;
			}
		}
		
		return ret;
	}
}
