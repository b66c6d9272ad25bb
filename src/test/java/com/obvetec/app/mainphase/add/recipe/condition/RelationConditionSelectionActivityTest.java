package com.obvetec.app.mainphase.add.recipe.condition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.recipe.FromStartTest;

import org.junit.Test;

public class RelationConditionSelectionActivityTest extends FromStartTest {

    @Test
    public void aLightIsPickedAsTheAction() {
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        Activity selection = pick(create, R.id.addthen, light, "Turn the light on");
        // Only the plug and the lamp are offered as action pages, in that order; the door is not.
        RelationConditionPagerAdapter pages = (RelationConditionPagerAdapter) ((ViewPager) selection.findViewById(R.id.pager)).getAdapter();
        assertEquals("Plug", pages.getPageTitle(0));
        assertEquals(R.drawable.recipe_socket, pages.getIcon(0));
        assertEquals("Lamp", pages.getPageTitle(1));
        assertEquals(R.drawable.recipe_light, pages.getIcon(1));
        // The create screen takes the pick over: its text, the device's name and the page's icon.
        assertEquals("Turn the light on", text(create, R.id.TVCreateRelationThenText));
        assertEquals("Lamp", text(create, R.id.TVCreateRelationThenDevName));
        assertEquals(R.drawable.recipe_light,
                shadowOf(((ImageButton) create.findViewById(R.id.addthen)).getDrawable()).getCreatedFromResId());
    }
}
