/*
 * Walks from the main screen's Add tab through adding a recipe into the recommended recipes' list,
 * and checks taking over a recommended recipe into the cloud, rebinding a recycled row, and the
 * popup for a recipe whose device is absent. recommended() clicks through the screens in order and
 * waits for three rows; use() checks a row's text before pressing its use button. Screens come
 * from next(), and session, main, door, plug and cloudRecipes from FromStartTest.
 */
package com.obvetec.app.mainphase.add.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.RecommendRelationAdapter;
import app.adapter.RecommendRelationAdapter.RelationViewHolder;
import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.obvetec.app.R;

import org.junit.Test;

public class RecommendRecipeActivityTest extends FromStartTest {

    /** The recommended recipes' list, from the main screen's Add tab, once its rows show. */
    private RecyclerView recommended() {
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flUseRecommendRecipe).performClick();
        Activity recommended = next();
        RecyclerView list = ((SuperRecyclerView) recommended.findViewById(R.id.list)).getRecyclerView();
        // Three rows must be laid out before returning, so getChildAt in the tests reaches real
        // rows.
        session.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** The recipe screen for the recommended recipe in row, from the main screen's Add tab. */
    private Activity use(int row, String info) {
        RecyclerView list = recommended();
        View view = list.getChildAt(row);
        // The row's text is checked before the click, so a change in row order fails here instead
        // of opening another recipe.
        assertEquals(info, text(view, R.id.relationinfotext));
        view.findViewById(R.id.relation_bt_use).performClick();
        return next();
    }

    @Test
    public void aRecommendedRecipeIsTakenOver() throws Exception {
        Activity create = use(1, "Socket off when the door opens");
        assertEquals("Front door", text(create, R.id.TVCreateRelationIfDevName));
        assertEquals("Plug", text(create, R.id.TVCreateRelationThenDevName));
        create.findViewById(R.id.cbSleep).performClick();
        save(create);
        session.waitFor(create::isFinishing);
        // Only the first cloud recipe with default flag 0 is checked; recipes with other flags are
        // passed over.
        Recipe stored = cloudRecipes().stream().filter(r -> r.getDefaultFlag() == 0).findFirst().get();
        assertEquals(door, stored.getTriggerDeviceUUID());
        assertEquals(plug, stored.getActionDeviceUUID());
        assertEquals(33030, stored.getActionType());
        assertEquals(4, stored.getScene());
    }

    @Test
    public void aRowReboundForALowerRatedRecipeShowsItsOwnStars() {
        RecyclerView list = recommended();
        RecommendRelationAdapter adapter = (RecommendRelationAdapter) list.getAdapter();
        // The added recipe is appended after the three loaded rows, at position 3, which the next
        // lines bind.
        adapter.addAll(new RecommendedRecipe[]{new RecommendedRecipe(40, (byte) 5, "Rated by many", "R4", 261, 33030, null, null)});
        RelationViewHolder row = (RelationViewHolder) list.getChildViewHolder(list.getChildAt(0));
        adapter.onBindViewHolder(row, 3); // the five-star row
        adapter.onBindViewHolder(row, 0); // scrolled back: the same holder for a one-star row
        // star2 must be set back to star_off when the same holder is rebound; a holder keeping the
        // five-star drawables fails here.
        assertEquals(android.R.drawable.star_off, shadowOf(row.star2.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecommendedRecipeWithoutItsDeviceOffersToBuyOrCloses() {
        Activity create = use(0, "Light up when someone comes in");
        // The popup is looked up by its tag on the create screen's fragment manager.
        DialogFragment popup = (DialogFragment) create.getFragmentManager().findFragmentByTag("NoSuchTypeDevicePopup");
        popup.getDialog().findViewById(R.id.btNoDeviceCancel).performClick();
        // Cancel finishes the create screen on the click itself, so no wait is needed.
        assertTrue(create.isFinishing());
    }
}
