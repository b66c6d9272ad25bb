package android.goscam.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodecTest {

    @Test
    public void readsTheCameraUidOfItsQrCode() {
        String label = QRCodeUtlis.SmartQRC.getEncryptyContent(
                new QRCodeUtlis.SmartQRC(QRCodeUtlis.QRCAction.IPC_SHARED, "QRCODECAMERAUID0111A", "home", "secret"));
        assertEquals("QRCODECAMERAUID0111A", QRCodec.newRecognizedQRC(label).szDevID);
        assertEquals(QRCodeUtlis.QRCAction.IPC_SHARED, QRCodeUtlis.recognize(label).action);
        assertEquals("secret", QRCodeUtlis.recognize(label).wifiPasswd);
        assertNull(QRCodec.newRecognizedQRC("QRCODECAMERAUID0111A"));
    }
}
