package android.goscam.qrcode;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodecTest {

    /** A code that is not a camera's label (no "G#") gives no camera id. */
    @Test
    public void aCodeThatIsNoCameraLabelGivesNoCamera() {
        // Only null is checked; any other result, even an empty one, fails the test.
        assertNull(QRCodec.newRecognizedQRC("QRCODECAMERAUID0111A"));
    }
}
