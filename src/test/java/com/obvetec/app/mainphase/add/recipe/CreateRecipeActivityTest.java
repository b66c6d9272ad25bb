/*
 * Creates a custom recipe, "door opens, then an action on the plug", through the add screens and
 * checks what the cloud stores for it. It then checks that saving the same recipe again, or
 * another action on the same trigger and devices, is refused with a toast while the create screen
 * stays open.
 */
package com.obvetec.app.mainphase.add.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import app.recipe.Recipe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CreateRecipeActivityTest extends FromStartTest {

    private Recipe custom() {
        // The first recipe whose default flag is 0, so not one of the gateway's defaults; null
        // when there is none.
        return cloudRecipes().stream().filter(r -> r.getDefaultFlag() == 0).findFirst().orElse(null);
    }

    @Test
    public void doorOpensSocketOnIsStoredForTwoScenes() throws Exception {
        Activity create = createDoorOpens("Turn the socket on");
        session.waitFor(create::isFinishing);
        Recipe stored = custom();
        assertEquals(door, stored.getTriggerDeviceUUID());
        assertEquals(plug, stored.getActionDeviceUUID());
        assertEquals(261, stored.getTriggerType());
        assertEquals(33029, stored.getActionType());
        // Scene 3 matches both the home and away boxes that createDoorOpens ticks.
        assertEquals(3, stored.getScene());
    }

    @Test
    public void theSameRecipeAgainIsRefused() throws Exception {
        session.waitFor(createDoorOpens("Turn the socket on")::isFinishing);
        Activity again = createDoorOpens("Turn the socket on");
        assertEquals("This recipe already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The 4 defaults the setup waits for plus the first custom recipe, so the refused save
        // added nothing.
        assertEquals(5, cloudRecipes().size());
    }

    @Test
    public void anotherActionOnTheSameTriggerAndDevicesIsRefused() throws Exception {
        session.waitFor(createDoorOpens("Turn the socket on")::isFinishing);
        Activity other = createDoorOpens("Turn the socket off");
        assertEquals("A recipe with this trigger and device already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }
}
