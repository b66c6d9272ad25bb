/*
 * Feeds hand-built reply payloads to RepliesParser and checks how it settles the command that
 * CommandEngine registered. reply sends a packet through CommandEngine.send to get its id, writes
 * that id in front of the given body bytes and parses the result. The shared callback stores a
 * success in result and a failure in code and name, so each test reads those fields afterwards.
 */
package app.gateway;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.frame.legacy.BareLegacyFrame;
import app.frame.text.DeviceDataFrame;
import app.manager.ResultCallback;
import app.packet.Packet2;
import app.recipe.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Replies matched to the commands sent, with no connection (nothing is published). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepliesParserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * -1 shows that onError has not been called.
     */
    private int code = -1;
    private String name;
    private ReplyResult result;

    private final ResultCallback<ReplyResult> callback = new ResultCallback<ReplyResult>() {
        @Override
        public void onSuccess(ReplyResult t) {
            result = t;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            code = errorCode;
            name = errorMsg;
        }
    };

    private void reply(Packet2 sent, int... bytes) {
        // send returns the command id as a decimal string, and the reply must carry the same id
        // for the parser to match it to this callback.
        int id = Integer.parseInt(CommandEngine.send(app, sent, callback));
        byte[] payload = new byte[bytes.length + 2];
        // Only the low 16 bits of the id are written, high byte first: id 258 gives the bytes 1,
        // 2.
        payload[0] = (byte) (id >> 8);
        payload[1] = (byte) id;
        for (int i = 0; i < bytes.length; i++) {
            payload[i + 2] = (byte) bytes[i];
        }
        RepliesParser.parseReply(app, null, payload);
    }

    @Test
    public void resultCodeIsPassedOnWithItsName() {
        reply(new BareLegacyFrame(), 4);
        assertEquals(4, code);
        assertEquals("RESOURCE_NOT_FOUND", name);
    }

    @Test
    public void truncatedReplyIsError60() {
        // The test name calls this reply truncated, and the parser ends the command with error 60.
        reply(new BareLegacyFrame(), 0, 1, 0, 5, 'a');
        assertEquals(60, code);
    }

    @Test
    public void recipeDeleteIsAcknowledgedWithoutBody() {
        Recipe recipe = new Recipe();
        recipe.setRecipeId(7);
        // The code staying -1 shows that onError never ran, so the single result byte 0 was taken
        // as success with a result of type 0.
        reply(new DeviceDataFrame("gw", (byte) 3, recipe), 0);
        assertEquals(-1, code);
        assertEquals(0, result.getType());
    }
}
