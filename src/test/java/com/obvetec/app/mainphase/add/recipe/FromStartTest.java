package com.obvetec.app.mainphase.add.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.manager.RecipeManager;
import app.recipe.Recipe;

import com.obvetec.app.R;
import com.obvetec.app.util.DbHelper;

import host.AppHost;
import host.Session;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInCloud;

/**
 * Base of the recipe jobs: an account whose gateway has a door, a plug and a light in the stand-in
 * cloud, started from the launcher (welcome, login) to the main screen in the host's session
 * (host.Session), which shows each screen the app starts and hands a finished one's result back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FromStartTest {
    private static int accounts;
    protected Session session;
    protected StandInCloud cloud;
    protected Application app;
    protected String gateway, door, plug, light;
    protected Activity main;

    @Before
    public void startApp() throws Exception {
        session = Session.start(Session::inBuild, null);
        cloud = session.cloud;
        app = session.app;
        String mobile = AppHost.register(app, cloud.world, String.format("137%08d", ++accounts), "Abc123");
        gateway = "gw" + mobile;
        door = "door" + mobile;
        plug = "plug" + mobile;
        light = "light" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.deviceInRange(gateway, 3, plug, "Plug");
        cloud.world.deviceInRange(gateway, 7, light, "Lamp");
        session.run("login " + mobile + " Abc123");
        main = session.current();
        session.waitFor(() -> DbHelper.getDevicesByFamily(gateway).size() == 4
                && DbHelper.getRecipesByDefaultFlag(gateway, 1).size() == 4);
    }

    @After
    public void stopApp() {
        session.close();
    }

    /** The screen that shows next, once the screens are still. */
    protected Activity next() {
        Activity before = session.current();
        return session.waitFor(() -> session.current() != before).settle().current();
    }

    /** Picks the row of text on the selection page of device, whose result goes back to from. */
    protected Activity pick(Activity from, int button, String device, String text) {
        from.findViewById(button).performClick();
        Activity selection = next();
        ViewPager pager = (ViewPager) selection.findViewById(R.id.pager);
        int page = 0;
        while (!pager.getAdapter().getPageTitle(page).equals(DbHelper.getDeviceById(device).getDeviceName())) {
            page++;
        }
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page)).getListView();
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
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
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next();
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next();
        pick(create, R.id.addif, door, "The door is open");
        pick(create, R.id.addthen, plug, action);
        create.findViewById(R.id.cbAtHome).performClick();
        create.findViewById(R.id.cbAway).performClick();
        save(create);
        return create;
    }

    /** Saves, once a second has passed since the last save (a quicker tap counts as repeated). */
    protected void save(Activity create) {
        session.pause(1000);
        create.findViewById(R.id.btCreateRelationOnSaveNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ArrayList<Recipe> cloudRecipes() {
        return AppHost.await(cb -> RecipeManager.getInstance(app).getGatewayRecipes(gateway, cb));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
