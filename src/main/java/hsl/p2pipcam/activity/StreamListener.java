package hsl.p2pipcam.activity;

/**
 * Takes a camera's sound as the SDK hands it through BridgeService: 8 kHz mono PCM16.
 */
public interface StreamListener {
	/**
	 * At 8 kHz mono PCM16 a second is 16000 bytes, so 320 bytes hold 20 ms of sound.
	 */
	void onAudioData(long id, byte[] data, int length);
}
