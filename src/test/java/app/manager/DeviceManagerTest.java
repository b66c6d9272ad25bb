package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.Device;
import app.device.DeviceAttributes;
import app.device.DoorDevice;
import app.device.GatewayDevice;
import app.gateway.CameraImage;
import app.gateway.GatewayInfo;
import app.gateway.GatewayUpdateVersion;
import app.gateway.ImageBatch;

import host.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class DeviceManagerTest extends SignedInTest {

    private DeviceManager devices() {
        return DeviceManager.getInstance(app);
    }

    private Device device(String uuid) {
        ArrayList<Device> list = await(cb -> devices().getAllDevInfoByFamilyUUID(gateway, cb));
        return list.stream().filter(d -> d.getDeviceId().equals(uuid)).findFirst().orElse(null);
    }

    @Test
    public void familiesAndTheirDevicesWithState() {
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.report(door, 1, 1);
        Map<String, String> families = await(cb -> devices().getAllFamilies(cb));
        assertEquals(Collections.singletonMap(gateway, "Home"), families);
        DoorDevice front = (DoorDevice) device(door);
        assertTrue(front.isOpen() && front.isOnline());
        assertEquals("Front door", front.getDeviceName());
        assertEquals(100f, front.getBatVol(), 0f);
    }

    @Test
    public void deviceFoundAndPushedStateReachListeners() {
        Events found = new Events(), state = new Events();
        NotificationCenter.getInstance(app).addDeviceListener(found);
        NotificationCenter.getInstance(app).addDeviceStateListener(state);
        cloud.world.deviceInRange(gateway, 3, plug, "Lamp plug");
        assertEquals("Lamp plug", ((Device) found.await(1)).getDeviceName());
        devices().setDeviceOption(plug, true);
        DeviceAttributes attributes = (DeviceAttributes) state.await(2);
        assertEquals(plug, attributes.getDeviceId());
        assertEquals("true", attributes.getAttrs().get("socket"));
        AppHost.idleUntil(() -> cloud.world.unackedPushes(mobile) == 0, 10000);
    }

    @Test
    public void renameAndDeleteDevice() {
        cloud.world.deviceInRange(gateway, 2, water, "Sink");
        assertEquals("successful", text(cb -> devices().renameDeviceByUUID(water, "Kitchen sink", cb)));
        assertEquals("Kitchen sink", device(water).getDeviceName());
        assertEquals("successful", text(cb -> devices().deleteDeviceByUUID(water, cb)));
        assertEquals(null, device(water));
        assertEquals(Integer.valueOf(4), error(cb -> devices().deleteDeviceByUUID(water, cb)));
    }

    @Test
    public void gatewayInfoVolumeAndUpdate() {
        GatewayInfo info = await(cb -> devices().queryGatewayInfo(gateway, cb));
        assertEquals(100, info.getCode());
        assertEquals("1.0.0", info.getVersionName());
        assertEquals(Integer.valueOf(4), error(cb -> devices().startFirmwareUpdate(gateway, cb)));

        Events gateways = new Events();
        NotificationCenter.getInstance(app).addGatewayListener(gateways);
        cloud.world.gatewayUpdate(gateway, 101, "1.0.1", 2);
        assertEquals("1.0.1", ((GatewayUpdateVersion) gateways.await(6)).getVersionName());
        assertEquals("successful", text(cb -> devices().appUpdateGateway(gateway, 101, (byte) 1, cb)));
        assertEquals(101, SignedInTest.<GatewayInfo>await(cb -> devices().queryGatewayInfo(gateway, cb)).getCode());

        assertEquals("successful", text(cb -> devices().setGatewayVolume(gateway, (byte) 3, cb)));
        assertEquals(3, ((GatewayDevice) device(gateway)).getVolume());
    }

    @Test
    public void cameraImagesArePushedListedAndDeleted() {
        assertEquals("successful", text(cb -> devices().addNewCamera(camera, "admin", "secret", mobile, 1, cb)));
        Events common = new Events();
        NotificationCenter.getInstance(app).addCommonListener(common);
        cloud.world.takePicture(camera);
        CameraImage pushed = (CameraImage) common.await(11);
        ImageBatch batch = await(cb -> devices().queryCameraImages(gateway, camera, 0, Integer.MAX_VALUE, cb));
        assertEquals(pushed.getImageKey(), batch.getImages().get(0).getImageKey());
        assertEquals(pushed.getImageUrl(), batch.getImages().get(0).getImageUrl());
        ArrayList<String> keys = new ArrayList<>(Collections.singletonList(pushed.getImageKey()));
        text(cb -> devices().deleteCameraImages(gateway, camera, 1, keys, cb));
        ImageBatch after = await(cb -> devices().queryCameraImages(gateway, camera, 0, Integer.MAX_VALUE, cb));
        assertEquals(0, after.getImages().size());
    }

    @Test
    public void deleteFamily() {
        assertEquals("successful", text(cb -> devices().delFamilyByGatewayUUID(gateway, cb)));
        assertTrue(SignedInTest.<Map<String, String>>await(cb -> devices().getAllFamilies(cb)).isEmpty());
    }
}
