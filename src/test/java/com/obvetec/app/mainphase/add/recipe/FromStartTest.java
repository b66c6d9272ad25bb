package com.obvetec.app.mainphase.add.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.manager.SDKManager;
import app.manager.UserManager;
import app.recipe.Recipe;

import com.obvetec.app.R;
import com.obvetec.app.loginphase.WelcomeActivity;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.DbHelper;

import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInCloud;

/**
 * Base of the recipe jobs: an account whose gateway has a door, a plug and a light in the stand-in
 * cloud, started from the launcher (welcome, login) to the main screen; activities that a screen
 * starts are followed as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FromStartTest {
    private static int accounts;
    protected StandInCloud cloud;
    protected Application app;
    protected String gateway, door, plug, light;
    protected Activity main;

    @Before
    public void startApp() throws Exception {
        cloud = StandInCloud.start();
        System.loadLibrary("ziven-jni");
        app = RuntimeEnvironment.getApplication();
        AppHost.bindService(app, MqttService.class);
        String mobile = String.format("137%08d", ++accounts);
        FromStartTest.<String>await(cb -> UserManager.getInstance(app).getSmsVerifyCode(mobile, "registration", null, null, cb));
        FromStartTest.<String>await(cb -> UserManager.getInstance(app).register(mobile, "Abc123", cloud.world.smsCode(mobile), null, null, cb));
        gateway = "gw" + mobile;
        door = "door" + mobile;
        plug = "plug" + mobile;
        light = "light" + mobile;
        cloud.world.addGateway(mobile, gateway, "Home");
        cloud.world.deviceInRange(gateway, 1, door, "Front door");
        cloud.world.deviceInRange(gateway, 3, plug, "Plug");
        cloud.world.deviceInRange(gateway, 7, light, "Lamp");
        AppHost.bindService(app, SmartCareService.class);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = next(welcome);
        ((EditText) login.findViewById(R.id.etUserName)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText("Abc123");
        login.findViewById(R.id.btLogin).performClick();
        main = next(login);
        AppHost.idleUntil(() -> DbHelper.getDevicesByFamily(gateway).size() == 4
                && DbHelper.getRecipesByDefaultFlag(gateway, 1).size() == 4, 10000);
    }

    @After
    public void stopApp() {
        SDKManager.getInstance(app).endSDKAndLogout();
    }

    /** The activity that from started last (services aside), created and shown. */
    protected Activity next(Activity from) {
        AppHost.idleUntil(() -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().endsWith("Service")) {
                shadowOf(from).getNextStartedActivity();
            }
            return shadowOf(from).peekNextStartedActivity() != null;
        }, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the row of text on the selection page of device, and hands the result back to from. */
    protected Activity pick(Activity from, int button, String device, String text) {
        from.findViewById(button).performClick();
        Activity selection = next(from);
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
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        return selection;
    }

    /** From the main screen's Add tab: a new recipe "door opens, then action on the plug" for home and away. */
    protected Activity createDoorOpens(String action) throws InterruptedException {
        main.findViewById(R.id.llAddRecipe).performClick();
        Activity add = next(main);
        add.findViewById(R.id.flCreateNewRecipe).performClick();
        Activity create = next(add);
        pick(create, R.id.addif, door, "The door is open");
        pick(create, R.id.addthen, plug, action);
        create.findViewById(R.id.cbAtHome).performClick();
        create.findViewById(R.id.cbAway).performClick();
        save(create);
        return create;
    }

    /** Saves, once a second has passed since the last save (a quicker tap counts as repeated). */
    protected void save(Activity create) throws InterruptedException {
        Thread.sleep(1000);
        create.findViewById(R.id.btCreateRelationOnSaveNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ArrayList<Recipe> cloudRecipes() {
        return await(cb -> RecipeManager.getInstance(app).getGatewayRecipes(gateway, cb));
    }

    protected static <T> T await(java.util.function.Consumer<ResultCallback<T>> call) {
        List<T> got = new ArrayList<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                got.add(value);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError("error " + errorCode + " " + errorMsg);
            }
        });
        AppHost.idleUntil(() -> !got.isEmpty(), 10000);
        return got.get(0);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
