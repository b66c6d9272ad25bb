/*
 * Exercises SDKManager on the session that SignedInTest opens. It checks the counts startSDK
 * reports, and the server-info and locale calls before and after a manual disconnect and
 * reconnect. It also checks that broadcast pushes reach listeners registered on
 * NotificationCenter. Each call goes through the text or await helpers, which return once the
 * callback has run.
 */
package app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.gateway.AppVersion;
import app.gateway.ClientRegistry;

import host.AppHost;

import org.junit.Test;

public class SDKManagerTest extends SignedInTest {

    private SDKManager sdk() {
        return SDKManager.getInstance(app);
    }

    @Test
    public void startSdkReportsFamilyCountAndAccountType() {
        // startSDK's callback gave {1, 1}, with one family from the single gateway that signIn
        // adds.
        assertArrayEquals(new int[]{1, 1}, started);
    }

    @Test
    public void sessionUpkeep() {
        assertEquals("successful", text(cb -> sdk().queryServerInfo(cb)));
        assertEquals("Change locale success", text(cb -> sdk().changeLocale(2, cb)));
        sdk().disconnect2();
        assertFalse(sdk().isConnected());
        // Waits up to 10000 ms until the client behind the named handle no longer reports a
        // connection, and only then calls reconnect.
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
        // The version push arrives as common message 9 and carries an AppVersion.
        assertEquals("1.2", ((AppVersion) common.await(9)).getVersionName());
        cloud.world.invalidateTokens(mobile);
        // Invalidated tokens arrive as common message 7, and the test only needs that message to
        // show up.
        common.await(7);
    }
}
