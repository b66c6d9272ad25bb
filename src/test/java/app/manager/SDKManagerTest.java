package app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.gateway.AppVersion;
import app.gateway.ClientRegistry;
import app.gateway.DeviceIdentity;

import host.AppHost;

import java.util.ArrayList;

import org.junit.Test;

public class SDKManagerTest extends SignedInTest {

    private SDKManager sdk() {
        return SDKManager.getInstance(app);
    }

    @Test
    public void startSdkReportsFamilyCountAndAccountType() {
        assertArrayEquals(new int[]{1, 1}, started);
    }

    @Test
    public void tooOldProtocolEndsStartWith80() {
        cloud.world.setMinProtocol(2);
        try {
            String token2 = text(cb -> UserManager.getInstance(app).login(mobile, PASSWORD, null, null, cb));
            assertEquals(Integer.valueOf(80), SignedInTest.<int[]>reply(cb -> sdk().startSDK(mobile, token2, cb)).error);
        } finally {
            cloud.world.setMinProtocol(1);
        }
    }

    @Test
    public void sceneIsKeptByTheCloud() {
        sdk().setCurrentScene((byte) 4);
        assertEquals(Byte.valueOf((byte) 4), SignedInTest.<Byte>await(cb -> sdk().getCurrentScene(cb)));
    }

    @Test
    public void familyMembersAreAddedListedAndRemoved() {
        String member = register(app, cloud, PASSWORD);
        assertEquals(Integer.valueOf(13), error(cb -> sdk().addSubAccount("13999999999", "Nobody", cb)));
        assertEquals("successful", text(cb -> sdk().addSubAccount(member, "Grandma", cb)));
        ArrayList<DeviceIdentity> members = await(cb -> sdk().getAllSubAccount(cb));
        assertEquals(member, members.get(0).getAddress());
        assertEquals("Grandma", members.get(0).getName());
        assertEquals("Success", text(cb -> sdk().delSubAccount(member, "Grandma", cb)));
        assertTrue(SignedInTest.<ArrayList<DeviceIdentity>>await(cb -> sdk().getAllSubAccount(cb)).isEmpty());
    }

    @Test
    public void sessionUpkeep() {
        assertEquals("successful", text(cb -> sdk().queryServerInfo(cb)));
        assertEquals("Change locale success", text(cb -> sdk().changeLocale(2, cb)));
        sdk().disconnect2();
        assertFalse(sdk().isConnected());
        AppHost.idleUntil(this::pahoClosed, 10000);
        assertTrue(sdk().reconnect());
        AppHost.idleUntil(() -> sdk().isConnected(), 10000);
        assertEquals("successful", text(cb -> sdk().queryServerInfo(cb)));
    }

    /** Paho's client forgets its handle once the disconnect has gone through. */
    private boolean pahoClosed() {
        try {
            return !ClientRegistry.getInstance(app).getClient("SmartCareAndroidClientHandle").getMqttClient().isConnected();
        } catch (IllegalArgumentException stillClosing) {
            return false;
        }
    }

    @Test
    public void broadcastAndTokenPushReachCommonListeners() {
        Events common = new Events();
        NotificationCenter.getInstance(app).addCommonListener(common);
        cloud.world.appVersion(3, "1.2", "https://apps.example/smartcare.apk", "fixes", 1);
        assertEquals("1.2", ((AppVersion) common.await(9)).getVersionName());
        cloud.world.invalidateTokens(mobile);
        common.await(7);
    }
}
