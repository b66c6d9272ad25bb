/*
 * Drives the selection screen for a recipe's condition and action, which opens from the create
 * screen. One test picks the lamp's "Turn the light on" and checks the pager's titles and icons
 * and what the create screen shows afterwards. The other adds a sensor with several rows and
 * checks that a value typed in one row does not let another row with an empty field be added.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.recipe.FromStartTest;
import com.obvetec.app.util.DbHelper;

import org.junit.Test;

public class RelationConditionSelectionActivityTest extends FromStartTest {

    @Test
    public void aLightIsPickedAsTheAction() {
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        // pick turns the pager to the lamp's page and clicks the matching row, so the create
        // screen already holds the chosen action here.
        Activity selection = pick(create, R.id.addthen, light, "Turn the light on");
        RelationConditionPagerAdapter pages = (RelationConditionPagerAdapter) ((ViewPager) selection.findViewById(R.id.pager)).getAdapter();
        assertEquals("Plug", pages.getPageTitle(0));
        assertEquals(R.drawable.recipe_socket, pages.getIcon(0));
        assertEquals("Lamp", pages.getPageTitle(1));
        assertEquals(R.drawable.recipe_light, pages.getIcon(1));
        // The create screen shows the picked action's text, its device name, and the light icon on
        // the then button.
        assertEquals("Turn the light on", text(create, R.id.TVCreateRelationThenText));
        assertEquals("Lamp", text(create, R.id.TVCreateRelationThenDevName));
        assertEquals(R.drawable.recipe_light,
                shadowOf(((ImageButton) create.findViewById(R.id.addthen)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aValueTypedInOneRowIsNotAddedForAnother() {
        String multi = "multi" + mobile;
        cloud.world.deviceInRange(gateway, 4, multi, "Hall sensor");
        // Waits until the sensor is in the local database, since pick looks up its name there to
        // find its page.
        session.waitFor(() -> DbHelper.getDeviceById(multi) != null);
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        Activity selection = pick(create, R.id.addif, multi, "none"); // on the sensor's page, nothing added yet
        ViewPager pager = (ViewPager) selection.findViewById(R.id.pager);
        // The current item is the sensor's page that pick turned to.
        ListView rows = ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getListView();
        // 30 typed for "temperature above" (row 0), then "humidity above" (row 2) added with its own field empty
        ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.ETvalue)).setText("30");
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.IBaddCondition).performClick();
        // The screen stays open, so row 2 was not added with row 0's value.
        assertFalse(selection.isFinishing());
    }
}
