/*
 * Maps each handle from newMp4Box to an open file stream in a static map; both write calls append
 * the raw bytes and ignore the timing and key-frame arguments, and freeMp4Box closes the stream
 * and drops the handle.
 */
package shadows;

import android.goscam.media.Mp4Box;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native MP4 writer behind android.goscam.media.Mp4Box (no container is rebuilt):
 * the frames it is given are written to the file one after another, as they came.
 */
@Implements(Mp4Box.class)
public class ShadowMp4Box {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, FileOutputStream> files = new ConcurrentHashMap<>();

    @Implementation
    protected static long newMp4Box(String mp4Path, int videoWidth, int videoHeight, int fps, int bitWidth,
            int hasAudio, int channel, int sampleRate, int bitRate) {
        try {
            long handle = handles.incrementAndGet();
            files.put(handle, new FileOutputStream(mp4Path));
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static long writeOneVideoFrame(long box, byte[] buf, int size, int isKeyFrame, int second, int ms, int index) {
        return write(box, buf, size);
    }

    @Implementation
    protected static long writeOneAudioFrame(long box, byte[] buf, int size, int second, int ms, int index) {
        return write(box, buf, size);
    }

    @Implementation
    protected static long freeMp4Box(long box) {
        FileOutputStream out = files.remove(box);
        try {
            if (out != null) {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static long write(long box, byte[] buf, int size) {
        FileOutputStream out = files.get(box);
        try {
            if (out == null) {
                return -1;
            }
            out.write(buf, 0, size);
            return size;
        } catch (IOException e) {
            return -1;
        }
    }
}
