/*
 * Checks the scenes screen, which lists a gateway's default and custom recipes on one pager page.
 * The first test creates a custom recipe, switches a default recipe, deletes the custom one and
 * resets the defaults, checking the scene each step leaves in the cloud. The second creates two
 * custom recipes, deletes one and checks that the remaining row's switch changes a recipe's scene.
 */
package com.obvetec.app.mainphase.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.pager.fragment.ScenePagerAdapter;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.recipe.FromStartTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class SwipeIntelligentActivityTest extends FromStartTest {

    private int sceneOf(int triggerType) {
        // The scene of the first cloud recipe with this trigger type; get throws if none has it.
        return cloudRecipes().stream().filter(r -> r.getTriggerType() == triggerType).findFirst().get().getScene();
    }

    @Test
    public void scenesListDefaultAndCustomRecipesSwitchDeleteAndReset() throws Exception {
        session.waitFor(createDoorOpens("Turn the socket on")::isFinishing);
        SwipeIntelligentActivity.start(main, (byte) 1);
        Activity scenes = next();
        ViewPager pager = (ViewPager) scenes.findViewById(R.id.viewpager);
        // Started with 1, the screen opens on page 1, whose fragment holds both lists.
        assertEquals(1, pager.getCurrentItem());
        View page = ((ScenePagerAdapter) pager.getAdapter()).getExistingFragment(1).getView();
        RecyclerView defaults = (RecyclerView) page.findViewById(R.id.ifttt_list_default_view);
        RecyclerView custom = ((SuperRecyclerView) page.findViewById(R.id.ifttt_list_custom_view)).getRecyclerView();
        // The four defaults the setup waits for, and the one recipe just created.
        assertEquals(4, defaults.getChildCount());
        assertEquals(1, custom.getChildCount());
        assertTrue(text(custom.getChildAt(0), R.id.tvRecipeInfo).startsWith("If Front door The door is open"));

        View smoke = null;
        for (int i = 0; i < defaults.getChildCount(); i++) {
            // Finds the default row whose text mentions smoke.
            if (text(defaults.getChildAt(i), R.id.tvRecipeInfo).contains("Smoke is detected")) {
                smoke = defaults.getChildAt(i);
            }
        }
        smoke.findViewById(R.id.tbRecipeSwitch).performClick();
        // Switching the smoke row moves its scene to 6 in the cloud; the reset below brings it to
        // 7.
        session.waitFor(() -> sceneOf(2307) == 6);

        custom.getChildAt(0).findViewById(R.id.delete).performClick();
        session.waitFor(() -> custom.getChildCount() == 0);
        // Only the four defaults are left after the custom row is deleted.
        assertEquals(4, cloudRecipes().size());

        // The action bar's right button resets the default recipes.
        scenes.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        session.waitFor(() -> "The default recipes are reset".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, sceneOf(2307));
        session.waitFor(() -> defaults.getAdapter().getItemCount() == 4);
    }

    @Test
    @Config(qualifiers = "+h1000dp") // both custom rows on screen
    public void customSwitchAfterADeleteChangesItsOwnRecipe() throws Exception {
        session.waitFor(createDoorOpens("Turn the socket on")::isFinishing);
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        next().findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        // A second recipe on the door's other state with the other socket action, saved with both
        // boxes ticked, so the list holds two custom rows.
        pick(create, R.id.addif, door, "The door is closed");
        pick(create, R.id.addthen, plug, "Turn the socket off");
        create.findViewById(R.id.cbAtHome).performClick();
        create.findViewById(R.id.cbAway).performClick();
        save(create);
        session.waitFor(create::isFinishing);
        SwipeIntelligentActivity.start(main, (byte) 1);
        Activity scenes = next();
        ViewPager pager = (ViewPager) scenes.findViewById(R.id.viewpager);
        View page = ((ScenePagerAdapter) pager.getAdapter()).getExistingFragment(1).getView();
        RecyclerView custom = ((SuperRecyclerView) page.findViewById(R.id.ifttt_list_custom_view)).getRecyclerView();
        session.waitFor(() -> custom.getChildCount() == 2);

        custom.getChildAt(0).findViewById(R.id.delete).performClick();
        session.waitFor(() -> custom.getChildCount() == 1);
        // The switch on the row left after the delete must change its own recipe.
        custom.getChildAt(0).findViewById(R.id.tbRecipeSwitch).performClick();
        // home and away (3), switched off at home: away (2) only
        session.waitFor(() -> cloudRecipes().stream().anyMatch(r -> (r.getActionType() == 33029 || r.getActionType() == 33030) && r.getScene() == 2));
    }
}
