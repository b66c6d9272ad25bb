package shadows;

import android.goscam.media.H264Decoder;
import android.goscam.media.VoutFrame;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native software H.264 decoder behind android.goscam.media.H264Decoder (no codec
 * is rebuilt): it reads the picture size from the stream's sequence parameter set and gives, for
 * each access unit from there on, a plain grey RGB24 picture of that size.
 */
@Implements(H264Decoder.class)
public class ShadowH264Decoder {
    private static final byte GREY = (byte) 0x80;
    private static final AtomicLong handles = new AtomicLong();
    /** Per decoder: the announced {width, height}, or null before the first SPS. */
    private static final Map<Long, int[]> sizes = new ConcurrentHashMap<>();

    @Implementation
    protected static long newDecoder2(int videoWidth, int videoHeight) {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static int freeDecoder(long codec) {
        sizes.remove(codec);
        return 0;
    }

    /** Returns the picture's byte count, or -1 while no SPS has announced a size. */
    @Implementation
    protected static int decoderNal(long codec, byte[] in, int size, VoutFrame frame, int[] resolution) {
        int[] announced = spsSize(in, size);
        if (announced != null) {
            sizes.put(codec, announced);
        }
        int[] wh = sizes.get(codec);
        if (wh == null) {
            return -1;
        }
        int length = wh[0] * wh[1] * 3;
        if (frame.data == null || frame.data.length != length) {
            frame.data = new byte[length];
            Arrays.fill(frame.data, GREY);
        }
        resolution[0] = wh[0];
        resolution[1] = wh[1];
        return length;
    }

    /** {width, height} from the first SPS NAL (type 7) of an Annex-B buffer, or null. */
    static int[] spsSize(byte[] in, int size) {
        for (int i = 0; i + 3 < size; i++) {
            if (in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 1 && (in[i + 3] & 0x1f) == 7) {
                return parseSps(new Bits(in, i + 4, size));
            }
        }
        return null;
    }

    /** The size from a baseline SPS, picture order type 0 or 2, frames only, uncropped (all the tree sends). */
    private static int[] parseSps(Bits b) {
        b.u(24); // profile, constraint flags, level
        b.ue(); // seq_parameter_set_id
        b.ue(); // log2_max_frame_num_minus4
        if (b.ue() == 0) { // pic_order_cnt_type
            b.ue();
        }
        b.ue(); // max_num_ref_frames
        b.u(1);
        int widthMbs = b.ue() + 1;
        // Height is taken as map units times 16 with frame_mbs_only_flag and the cropping fields
        // never read; an H.264 decoder doubles it for field streams and crops.
        return new int[]{widthMbs * 16, (b.ue() + 1) * 16};
    }

    /** An RBSP bit reader: emulation-prevention bytes (00 00 03) are skipped. */
    private static final class Bits {
        private final byte[] data;
        private final int end;
        private int pos;
        private int bit;
        private int zeros;

        Bits(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        int u(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                if (bit == 0 && pos < end && zeros >= 2 && data[pos] == 3) {
                    pos++;
                    zeros = 0;
                }
                int current = pos < end ? data[pos] & 0xff : 0;
                value = (value << 1) | ((current >> (7 - bit)) & 1);
                if (++bit == 8) {
                    bit = 0;
                    zeros = current == 0 ? zeros + 1 : 0;
                    pos++;
                }
            }
            return value;
        }

        int ue() {
            int leadingZeros = 0;
            while (u(1) == 0 && leadingZeros < 32) {
                leadingZeros++;
            }
            return (1 << leadingZeros) - 1 + u(leadingZeros);
        }
    }
}
