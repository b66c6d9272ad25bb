package android.uudom.media;

/**
 * Takes raw (PCM) frames handed to the view with writePCMFrame.
 */
interface RawFrameSink {
    void onRawFrame(byte[] frame, int length);
}
