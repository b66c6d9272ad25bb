/*
 * Shows the smart-scene screen: three scene buttons, a collapsible list of default recipes and a
 * collapsible swipeable list of custom recipes, all filtered by one shared scene byte. The scene
 * arrives in the "Scene" intent extra. It picks the highlighted button and seeds both adapters,
 * and each button tap then updates the highlight, the field and both adapters. The action bar's
 * right button asks RecipeManager to reset the family's default recipes. On success it fetches the
 * gateway's recipes, merges each into the local database and reloads the default list.
 */
package com.obvetec.app.mainphase.intelligent;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.RecipeAdapter;

import app.adapter.CustomRecipeAdapter;

import app.manager.RecipeManager;
import app.manager.ResultCallback;

import app.recipe.Recipe;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.aakira.expandablelayout.a_2;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.obvetec.app.R;
import com.obvetec.app.entity.SceneType;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class IntelligentActivity extends ScBaseActivityWithPopupAcb implements View.OnClickListener {

    /**
     * Log tag passed to every AppLog call in this activity.
     */
    private final String tag = "IntelligentActivity";

    // scene 1:回家模式,2：离家模式,4：就寝模式
    TextView awayButton, atHomeButton, sleepButton;
    /**
     * Header rows and triangles for the two collapsible lists: tapping a header calls a() on its
     * ExpandableRelativeLayout, and that layout's listener swaps the triangle image.
     */
    RelativeLayout defaultViewSwitch;
    ExpandableRelativeLayout defaultExpandableLayout;
    ImageView defaultListTriangle;
    RelativeLayout customViewSwitch;
    ExpandableRelativeLayout customExpandableLayout;
    ImageView customListTriangle;
    /**
     * Currently selected scene, read from the intent in onCreate and overwritten by each scene
     * button tap; both adapters receive it so the two lists show the same scene.
     */
    private byte scene;

    // default recipe select view
    private RecyclerView defaultRecyclerView;
    /**
     * Declared as the base Adapter type, so each RecipeAdapter-specific call (setSceneMask,
     * reloadRecipes) has to cast it.
     */
    private RecyclerView.Adapter defaultAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The custom list uses SuperRecyclerView so its CustomRecipeAdapter can run in a swipe mode,
     * set at the end of initRecyclerViews.
     */
    private SuperRecyclerView customRecyclerView;
    private CustomRecipeAdapter customAdapter;
    /**
     * The repository and the family id are both captured once in onCreate and reused by every
     * reset and reload, so all requests target the same family for the life of this screen.
     */
    RecipeManager recipeRepository;
    String familyUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initActionBar and initViews, because both look up
        // views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent);
        initActionBar();


        // A missing extra yields 0. In that case updateSceneButtons leaves the buttons unstyled
        // unless 0 equals one of its SceneType cases, and the adapters are still built with 0.
        this.scene = getIntent().getByteExtra("Scene", (byte)0);
        AppLog.logDebug(tag, "onCreate mShowScene =" + scene);

        this.recipeRepository = RecipeManager.getInstance(this);
        familyUuid = Utils.getCurrentFamilyUuid(this);

        // initViews has to run before updateSceneButtons, which dereferences the three button
        // fields it assigns.
        initViews();
        updateSceneButtons(scene);

        // The adapters are built only after scene has been read, because both constructors take
        // the scene.
        initRecyclerViews();
    }

    private void initViews() {
        awayButton = (TextView) findViewById(R.id.tvAwayButton);
        awayButton.setOnClickListener(this);
        atHomeButton = (TextView) findViewById(R.id.tvAtHomeButton);
        atHomeButton.setOnClickListener(this);
        sleepButton = (TextView) findViewById(R.id.tvAtSleepButton);
        sleepButton.setOnClickListener(this);

        defaultListTriangle = (ImageView) findViewById(R.id.ivDefaultListTriangle);
        defaultViewSwitch = (RelativeLayout) findViewById(R.id.llDefaultViewSwitch);
        // The listener reads defaultExpandableLayout when the click happens, so assigning that
        // field a few statements later is enough; no tap can arrive before onCreate returns.
        defaultViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultExpandableLayout.a();
            }
        });
        defaultExpandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayout);
        // a() and b() do nothing here. c() sets the down-pointing triangle and d() sets the
        // right-pointing one, so the header icon follows the layout's state changes.
        defaultExpandableLayout.setListener(new a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                defaultListTriangle.setImageResource(com.obvetec.app.R.drawable.down_triangle);
            }

            @Override
            public void d() {
                defaultListTriangle.setImageResource(com.obvetec.app.R.drawable.right_triangle);
            }
        });

        customListTriangle = (ImageView) findViewById(R.id.ivCustomListTriangle);
        customViewSwitch = (RelativeLayout) findViewById(R.id.llCustomViewSwitch);
        // Same wiring as the default list: the click reads customExpandableLayout lazily, and the
        // listener below drives customListTriangle.
        customViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customExpandableLayout.a();
            }
        });
        customExpandableLayout = (ExpandableRelativeLayout) findViewById(R.id.expandableLayoutCustom);
        customExpandableLayout.setListener(new a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                customListTriangle.setImageResource(com.obvetec.app.R.drawable.down_triangle);
            }

            @Override
            public void d() {
                customListTriangle.setImageResource(com.obvetec.app.R.drawable.right_triangle);
            }
        });
    }

    private void initRecyclerViews() {
        defaultRecyclerView = (RecyclerView) findViewById(R.id.ifttt_list_default_view);
        // Fixed size is set only on the default list; the custom SuperRecyclerView is left with
        // default sizing.
        defaultRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        defaultRecyclerView.setLayoutManager(layoutManager);
        // Both adapters start from the scene read in onCreate; later changes reach them through
        // setSceneMask and setShowScene in onClick.
        defaultAdapter = new RecipeAdapter(this, scene);
        defaultRecyclerView.setAdapter(defaultAdapter);


        customAdapter = new CustomRecipeAdapter(this, scene);
        customRecyclerView = (SuperRecyclerView) findViewById(R.id.ifttt_list_custom_view);
        customRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        customRecyclerView.setAdapter(customAdapter);
        // Single mode is set after the adapter is attached, so at most one custom recipe row is
        // swiped open at a time.
        customAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
    }

    private void updateSceneButtons(byte scene) {
        // The chosen button gets actionbar_background_color text on select_text_bg, and the other
        // two get mine_septation_color on select_text_bg_null. For example, SLEEP highlights
        // sleepButton and resets atHomeButton and awayButton. A value matching no case changes
        // nothing.
        switch (scene) {
            case SceneType.SLEEP:
                sleepButton.setTextColor(getResources().getColor(R.color.actionbar_background_color));
                sleepButton.setBackgroundResource(R.drawable.select_text_bg);
                atHomeButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                atHomeButton.setBackgroundResource(R.drawable.select_text_bg_null);
                awayButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                awayButton.setBackgroundResource(R.drawable.select_text_bg_null);
                break;
            case SceneType.ATHOME:
                atHomeButton.setTextColor(getResources().getColor(R.color.actionbar_background_color));
                atHomeButton.setBackgroundResource(R.drawable.select_text_bg);
                sleepButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                sleepButton.setBackgroundResource(R.drawable.select_text_bg_null);
                awayButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                awayButton.setBackgroundResource(R.drawable.select_text_bg_null);
                break;
            case SceneType.AWAY:
                awayButton.setTextColor(getResources().getColor(R.color.actionbar_background_color));
                awayButton.setBackgroundResource(R.drawable.select_text_bg);
                atHomeButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                atHomeButton.setBackgroundResource(R.drawable.select_text_bg_null);
                sleepButton.setTextColor(getResources().getColor(R.color.mine_septation_color));
                sleepButton.setBackgroundResource(R.drawable.select_text_bg_null);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three scene buttons register this activity as their listener. After the switch,
        // both adapters are sent the scene; a view id matching no case would resend the unchanged
        // scene.
        switch (view.getId()) {
            case R.id.tvAwayButton:
                updateSceneButtons(SceneType.AWAY);
                scene = SceneType.AWAY;
                break;
            case R.id.tvAtHomeButton:
                updateSceneButtons(SceneType.ATHOME);
                scene = SceneType.ATHOME;
                break;
            case R.id.tvAtSleepButton:
                updateSceneButtons(SceneType.SLEEP);
                scene = SceneType.SLEEP;
                break;
        }

        ((RecipeAdapter) defaultAdapter).setSceneMask(scene);
        customAdapter.setShowScene(scene);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Inflated without a parent; its size and centering come from the LayoutParams passed to
        // setCustomView.
        View v = getLayoutInflater().inflate(R.layout.actionbar_intelligent, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ((TextView) v.findViewById(R.id.actionbar_title)).setText(R.string.intelligent);
        actionBar.setCustomView(v, layout);
        // The custom view replaces the standard title, and the up arrow is disabled because the
        // left button below closes the screen instead.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // The left action bar button simply finishes this activity.
        View left = actionBar.getCustomView().findViewById(R.id.actionbar_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right action bar button triggers resetDefaultRecipes.
        View reset = actionBar.getCustomView().findViewById(R.id.actionbar_right);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaultRecipes();
            }
        });

        // Read-only users cannot reset recipes. INVISIBLE rather than GONE keeps the button's
        // space in the bar's layout.
        if (Utils.isReadOnlyUser(this))
            actionBar.getCustomView().findViewById(R.id.actionbar_right).setVisibility(View.INVISIBLE);
    }

    private void resetDefaultRecipes() {
        // On success it shows a toast and then reloads from the gateway, so the list is refreshed
        // only after the reset is confirmed. On failure it only writes a debug log and gives the
        // user no feedback.
        recipeRepository.resetDefaultRecipes(familyUuid, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(IntelligentActivity.this, R.string.recipeResetToDefault, Toast.LENGTH_SHORT).show();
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

        // Fetches the family's recipes from the gateway; errors are only logged and the list keeps
        // its current contents.
        recipeRepository.getGatewayRecipes(familyUuid, new ResultCallback<ArrayList<Recipe>>() {
            @Override
            public void onSuccess(ArrayList<Recipe> recipes) {
                AppLog.logDebug(tag, "getLastRecipesFromServer onSuccess recipes.size()=" + recipes.size());

                // Every returned recipe is merged into the local database before the default
                // adapter reloads, so the reload runs after all merges. An empty list skips the
                // loop but still triggers the reload.
                for (Recipe recipe : recipes) {
                    AppLog.logDebug(tag, ">> " + recipe.toString());
                    DbHelper.mergeRecipeToLocalDB(recipe, familyUuid);
                }

                ((RecipeAdapter) defaultAdapter).reloadRecipes();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AppLog.logDebug(tag, "getLastRecipesFromServer errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }
        });
    }

}
