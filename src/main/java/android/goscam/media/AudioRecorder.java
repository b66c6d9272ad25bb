package android.goscam.media;

/**
 * Types of the microphone recording: the encoder that turns PCM frames into compressed ones.
 */
public class AudioRecorder {

	public enum AudioCodec {
		AAC
	}

	public interface AudioEncoder {
		void initAudioEncoder(int sampleRate, int sampleBit, int channel);

		byte[] encodePCMFrame(byte[] pcm);

		void freeAudioEncoder();

		AudioCodec getCodec();
	}
}
