package com.obvetec.app.mainphase.add.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import app.manager.RecipeManager;
import app.recipe.Recipe;

import com.obvetec.app.R;
import com.obvetec.app.util.DbHelper;

import host.AppHost;

import java.util.ArrayList;

import org.junit.Before;

/**
 * Base of the recipe jobs: the screen tests' start (me.FromStartTest), and a door, a plug and a
 * light in range of the gateway once the main screen shows.
 */
public abstract class FromStartTest extends com.obvetec.app.mainphase.me.FromStartTest {
    protected String door, plug, light;

    @Before
    public void addDevices() {
        door = "door" + mobile;
        plug = "plug" + mobile;
        light = "light" + mobile;
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.deviceInRange(gateway, 3, plug, "Plug");
        cloud.world.deviceInRange(gateway, 7, light, "Lamp");
        // Tests start only once the local database holds four devices and the four default
        // recipes, since pages and rows below are looked up there.
        session.waitFor(() -> DbHelper.getDevicesByFamily(gateway).size() == 4
                && DbHelper.getRecipesByDefaultFlag(gateway, 1).size() == 4);
    }

    /** The screen that shows next, once the screens are still. */
    protected Activity next() {
        Activity before = session.current();
        // The caller's click must start a new screen; otherwise this wait never succeeds.
        return session.waitFor(() -> session.current() != before).settle().current();
    }

    /** Picks the row of text on the selection page of device, whose result goes back to from. */
    protected Activity pick(Activity from, int button, String device, String text) {
        from.findViewById(button).performClick();
        Activity selection = next();
        ViewPager pager = (ViewPager) selection.findViewById(R.id.pager);
        int page = 0;
        // Pages are found by title, which is the device's name in the database, not by position.
        while (!pager.getAdapter().getPageTitle(page).equals(DbHelper.getDeviceById(device).getDeviceName())) {
            page++;
        }
        pager.setCurrentItem(page);
        // Lets the pager create the page's fragment before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page)).getListView();
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            // Each row is built afresh from the adapter, so rows off screen are reached too; every
            // row whose text matches is clicked.
            View view = rows.getAdapter().getView(row, null, rows);
            if (text(view, R.id.TVconditionInfo).equals(text)) {
                view.findViewById(R.id.IBaddCondition).performClick();
            }
        }
        session.settle(); // the selection hands its result back
        return selection;
    }

    /** From the main screen's Add tab: a new recipe "door opens, then action on the plug" for home and away. */
    protected Activity createDoorOpens(String action) {
        tab(1);
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        pick(create, R.id.addif, door, "The door is open");
        pick(create, R.id.addthen, plug, action);
        // With both boxes ticked, the stored scene is 3.
        create.findViewById(R.id.cbAtHome).performClick();
        create.findViewById(R.id.cbAway).performClick();
        save(create);
        return create;
    }

    /** Saves, once a second has passed since the last save (a quicker tap counts as repeated). */
    protected void save(Activity create) {
        // This lets a test save twice, as the duplicate checks do.
        session.pause(1000);
        create.findViewById(R.id.btCreateRelationOnSaveNew).performClick();
        // Runs the click's work, including any toast, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ArrayList<Recipe> cloudRecipes() {
        // Reads the cloud's copy, blocking until the callback answers.
        return AppHost.await(cb -> RecipeManager.getInstance(app).getGatewayRecipes(gateway, cb));
    }
}
