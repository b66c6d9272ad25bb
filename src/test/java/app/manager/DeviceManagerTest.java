package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.gateway.CameraImage;
import app.gateway.ImageBatch;

import host.AppHost;

import java.util.Map;

import org.junit.Test;

public class DeviceManagerTest extends SignedInTest {

    private DeviceManager devices() {
        return DeviceManager.getInstance(app);
    }

    /** Each push asks for an ack (CommandEngine acks it with the push's id). */
    @Test
    public void pushesAreAcked() {
        cloud.world.deviceInRange(gateway, 3, plug, "Lamp plug");
        assertTrue(cloud.world.unackedPushes(mobile) > 0);
        // Acks go out asynchronously, so the count is polled for up to 10 s.
        AppHost.idleUntil(() -> cloud.world.unackedPushes(mobile) == 0, 10000);
    }

    /** A camera's picture is pushed (common message 11) with the key the cloud lists it under. */
    @Test
    public void cameraPicturePushCarriesTheListedImage() {
        text(cb -> devices().addNewCamera(camera, "admin", "secret", mobile, 1, cb));
        Events common = new Events();
        // The listener is added before the picture is taken, so the push cannot arrive unseen.
        NotificationCenter.getInstance(app).addCommonListener(common);
        cloud.world.takePicture(camera);
        CameraImage pushed = (CameraImage) common.await(11);
        // 0 to Integer.MAX_VALUE asks for every image. The camera has only the one just taken, so
        // index 0 is that image.
        ImageBatch batch = await(cb -> devices().queryCameraImages(gateway, camera, 0, Integer.MAX_VALUE, cb));
        assertEquals(pushed.getImageKey(), batch.getImages().get(0).getImageKey());
        assertEquals(pushed.getImageUrl(), batch.getImages().get(0).getImageUrl());
    }

    /** The gateway's deletion (its detail's settings) removes the family. */
    @Test
    public void deleteFamily() {
        assertEquals("successful", text(cb -> devices().delFamilyByGatewayUUID(gateway, cb)));
        // The gateway's family was the account's only one, so none remain.
        assertTrue(SignedInTest.<Map<String, String>>await(cb -> devices().getAllFamilies(cb)).isEmpty());
    }
}
