package app.manager;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SDKManagerTest extends SignedInTest {

    @Test
    public void startSdkReportsFamilyCountAndAccountType() {
        assertArrayEquals(new int[]{1, 1}, started);
    }
}
