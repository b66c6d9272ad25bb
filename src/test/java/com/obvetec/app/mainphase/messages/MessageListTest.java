/*
 * Has a door device report 24 times from the gateway in the cloud. It waits until the app's unread
 * counter counts those plus the device's joined entry. Opening the message list clears the
 * counter. The list pages 20 entries and then 25 once the last row is scrolled to. A query for
 * "joined" narrows it to one entry, and closing the query restores all 25.
 */
package com.obvetec.app.mainphase.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.obvetec.app.R;
import com.obvetec.app.mainphase.me.FromStartTest;
import com.obvetec.app.util.PreferencesHelper;

import org.junit.Test;

public class MessageListTest extends FromStartTest {

    /**
     * The unread count lives in preferences, and 0 stands when nothing is stored.
     */
    private int unread() {
        return PreferencesHelper.getIntPref(app, "pref_unread_timelog_number", 0);
    }

    @Test
    public void theCloudsLogsArePagedAndFiltered() {
        String door = "door" + mobile;
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        for (int i = 0; i < 24; i++) {
            cloud.world.report(door, 1, i % 2);
        }
        // 25 = the 24 reports plus the one "Front door joined" entry logged when the device came
        // into range.
        session.waitFor(() -> unread() == 25);
        click(main.getActionBar().getCustomView(), R.id.flMessageIcon);
        MessageListActivity messages = next(MessageListActivity.class);
        // Opening the list resets the counter at once, before any page has loaded.
        assertEquals(0, unread());
        RecyclerView list = ((SuperRecyclerView) messages.findViewById(R.id.message_list_view)).getRecyclerView();
        // The first page holds 20 of the 25 entries.
        session.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Front door door open", text(list.getChildAt(0), R.id.tl_action_detail));

        // Scrolling to the last row of the first page loads the rest: 20 + 5 = 25.
        list.scrollToPosition(19);
        session.waitFor(() -> list.getAdapter().getItemCount() == 25);

        // The right action-bar button opens the query field, and pressing it again at the end
        // closes the query and brings back the unfiltered list.
        click(messages.getActionBar().getCustomView(), R.id.actionbar_right);
        type(messages, R.id.etMessageQueryText, "joined");
        click(messages, R.id.MessageQuery);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the 25 entries, only the join text contains "joined".
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Front door joined", text(list.getChildAt(0), R.id.tl_action_detail));
        click(messages.getActionBar().getCustomView(), R.id.actionbar_right);
        assertEquals(25, list.getAdapter().getItemCount());
    }
}
