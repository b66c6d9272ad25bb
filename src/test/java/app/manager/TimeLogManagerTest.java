package app.manager;

import static org.junit.Assert.assertEquals;

import app.timelog.TimeLog;
import app.timelog.TimeLogs;

import java.util.ArrayList;

import org.junit.Test;

public class TimeLogManagerTest extends SignedInTest {

    @Test
    public void logsArePagedNewestFirstWithTheirTotal() {
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.report(door, 1, 1);
        Reply<ArrayList<TimeLog>> page = reply(cb -> TimeLogManager.getInstance(app).getGatewayTimeLogs(0, 1, mobile, cb));
        assertEquals(2, page.warning);
        assertEquals(1, page.value.size());
        ArrayList<TimeLog> all = await(cb -> TimeLogManager.getInstance(app).getGatewayTimeLogs(0, 20, mobile, cb));
        assertEquals("Front door joined", all.get(1).getContent());
        assertEquals(16, all.get(0).getType());
    }

    @Test
    public void newLogAndUnreadCountArePushed() {
        Events logs = new Events();
        NotificationCenter.getInstance(app).addTimeLogListener(logs);
        cloud.world.deviceInRange(gateway, 2, water, "Sink");
        assertEquals("Sink joined", ((TimeLogs) logs.await(3)).getLogs().get(0).getContent());
        assertEquals(1, ((TimeLogs) logs.await(4)).getCount());
    }
}
