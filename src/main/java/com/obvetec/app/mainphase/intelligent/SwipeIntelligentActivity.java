/*
 * Hosts the smart-scene screen as three tabbed pages (away, at home, sleep), each an
 * IntelligentFragment, inside a NoScrollViewPager. The scene passed to start() selects the initial
 * tab. The right action bar button resets the family's default recipes through RecipeManager. On
 * success it merges the gateway's recipes into the local database and asks only the fragment on
 * the current tab to reload.
 */
package com.obvetec.app.mainphase.intelligent;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.pager.fragment.PagerItemsBuilder;
import app.pager.fragment.ScenePagerAdapter;

import app.manager.RecipeManager;
import app.manager.ResultCallback;

import app.recipe.Recipe;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obvetec.app.R;
import com.obvetec.app.entity.SceneType;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.NoScrollViewPager;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class SwipeIntelligentActivity extends ScBaseActivity {

    /**
     * Log tag passed to every AppLog call in this activity.
     */
    private final String tag = "SwipeIntelligentActivity";

    // scene 1:回家模式,2：离家模式,4：就寝模式
    private byte scene;
    RecipeManager recipeRepository;
    String familyUuid;

    /**
     * Launches this screen with the scene stored as a byte extra under "Scene", which onCreate
     * reads back with getByteExtra.
     */
    public static void start(Context context, byte scene) {
        Intent intent = new Intent(context, SwipeIntelligentActivity.class);
        intent.putExtra("Scene", scene);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_intelligent);
        initActionBar();


        // A missing extra yields 0, which falls to the default branch in initViewPager and opens
        // the away tab.
        this.scene = getIntent().getByteExtra("Scene", (byte)0);

        this.recipeRepository = RecipeManager.getInstance(this);
        // Captured once and reused by every reset and reload while this screen is open.
        familyUuid = Utils.getCurrentFamilyUuid(this);

        initViewPager();
    }

    private void initViewPager() {
        // The three pages are added in the order away, at home, sleep, giving positions 0, 1 and 2
        // that IntelligentFragment maps back to scenes.
        ScenePagerAdapter adapter = new ScenePagerAdapter(getSupportFragmentManager(),
                PagerItemsBuilder.with(this).addTitled(com.obvetec.app.R.string.awayMode, IntelligentFragment.class)
                        .addTitled(R.string.atHomeMode, IntelligentFragment.class)
                        .addTitled(R.string.sleepMode, IntelligentFragment.class)
                        .build());
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
        // Maps the scene to a tab: ATHOME goes to 1, SLEEP to 2, and anything else, including AWAY
        // and a missing extra, goes to 0.
        switch (scene) {
            case SceneType.ATHOME:
                viewPager.setCurrentItem(1);
                break;
            case SceneType.SLEEP:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Inflated without a parent; the LayoutParams given to setCustomView supply its size and
        // centering.
        View v = getLayoutInflater().inflate(com.obvetec.app.R.layout.actionbar_intelligent, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ((TextView) v.findViewById(com.obvetec.app.R.id.actionbar_title)).setText(R.string.intelligent);
        actionBar.setCustomView(v, layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // The left button closes the screen in place of the disabled up arrow.
        View left = actionBar.getCustomView().findViewById(com.obvetec.app.R.id.actionbar_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button starts the reset of default recipes.
        View reset = actionBar.getCustomView().findViewById(com.obvetec.app.R.id.actionbar_right);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaultRecipes();
            }
        });

        // Read-only users cannot reset. INVISIBLE keeps the button's space in the action bar
        // layout.
        if (Utils.isReadOnlyUser(this))
            actionBar.getCustomView().findViewById(com.obvetec.app.R.id.actionbar_right).setVisibility(View.INVISIBLE);
    }

    private void resetDefaultRecipes() {
        // On success it shows a toast and then reloads, so the fragment refresh happens after the
        // reset is confirmed. On failure it only logs.
        recipeRepository.resetDefaultRecipes(familyUuid, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(SwipeIntelligentActivity.this, R.string.recipeResetToDefault, Toast.LENGTH_SHORT).show();
                loadLastRecipes(); // reload
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(tag, "resetDefaultRecipes errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

    private void loadLastRecipes() {
        AppLog.logDebug(tag, "getLastRecipesFromServer mCurrentFamilyUUID=" + familyUuid);

        // On error the current fragment keeps its existing list and only a debug line is logged.
        recipeRepository.getGatewayRecipes(familyUuid, new ResultCallback<ArrayList<Recipe>>() {
            @Override
            public void onSuccess(ArrayList<Recipe> recipes) {
                AppLog.logDebug(tag, "getLastRecipesFromServer onSuccess recipes.size()=" + recipes.size());

                // Each recipe is merged into the local database for the family before any fragment
                // reloads; an empty result skips the merges but still attempts the reload.
                for (Recipe recipe : recipes) {
                    AppLog.logDebug(tag, ">> " + recipe.toString());
                    DbHelper.mergeRecipeToLocalDB(recipe, familyUuid);
                }

                // Reloads only the fragment on the current tab; other pages are not refreshed
                // here. If no fragment exists at that position or the cast fails, the exception is
                // caught and logged instead of crashing the callback.
                try {
                    NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
                    IntelligentFragment fragment = (IntelligentFragment) ((ScenePagerAdapter) viewPager.getAdapter()).getExistingFragment(viewPager.getCurrentItem());
                    fragment.reloadRecipes();
                } catch (Exception e) {
                    AppLog.logErrorWithThrowable(tag, "getLastRecipesFromServer reloadDefaultRecipes exception", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(tag, "getLastRecipesFromServer errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

}
