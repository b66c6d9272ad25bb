/*
 * Checks EventMessages' lookups against the app's resources under Robolectric: event and command
 * codes map to English text, an unknown code gives null, codes map to device types, and a type
 * with a value maps to a recipe icon or to 0.
 */
package app.devicetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obvetec.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventMessagesTest {

    @Test
    public void codesGiveTextIconAndDeviceType() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("The door is open", EventMessages.describeEvent(261, app));
        assertEquals("Turn the socket on", EventMessages.describeCommand(33029, app));
        // Code 1 has no event text, and describeEvent reports that as null.
        assertNull(EventMessages.describeEvent(1, app));
        assertEquals(3, EventMessages.typeOf(262));
        assertEquals(R.drawable.recipe_door, EventMessages.recipeIcon(EventMessages.typeOf(261), 1));
        // Type 11 with value 1 has no recipe icon, which recipeIcon reports as 0.
        assertEquals(0, EventMessages.recipeIcon(11, 1));
    }

    @Test
    public void gatewayCommandBelongsToTheGateway() {
        assertEquals(1, EventMessages.typeOf(57359));
    }
}
