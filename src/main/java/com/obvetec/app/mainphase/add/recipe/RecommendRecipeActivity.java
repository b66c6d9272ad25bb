/*
 * Shows a refreshable list of recommended recipes fetched from the server through RecipeManager.
 * onCreate requests the list, then builds an empty adapter and attaches it to the
 * SuperRecyclerView; each successful response replaces the adapter's whole contents.
 * Pull-to-refresh and load-more both repeat the same full request with an empty user id rather
 * than paging. The swipe-dismiss callbacks remove rows from the adapter.
 */
package com.obvetec.app.mainphase.add.recipe;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.adapter.RecommendRelationAdapter;
import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.recipe.RecommendedRecipe;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.malinskiy.superrecyclerview.swipe.SwipeDismissRecyclerViewTouchListener;
import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

public class RecommendRecipeActivity extends ScBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener, SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
    /**
     * Starts empty and is the only store of rows; every successful load clears and refills it.
     */
    private RecommendRelationAdapter adapter;

    private SuperRecyclerView recipeList;
    private RecyclerView.LayoutManager layoutManager;
    private SparseItemRemoveAnimator itemRemoveAnimator;

    private RecipeManager recipeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_recipe);
        setupActionBar();
        recipeManager = RecipeManager.getInstance(this);
        loadRecommendedRecipes("");

        ArrayList<RecommendedRecipe> relations = new ArrayList<>();
        adapter = new RecommendRelationAdapter(relations, this);

        recipeList = (SuperRecyclerView) findViewById(R.id.list);
        layoutManager =  new LinearLayoutManager(this);
        recipeList.setLayoutManager(layoutManager);

        recipeList.setAdapter(adapter);
        recipeList.setRefreshListener(this);
        recipeList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light);

    }

    /**
     * Every row may be swiped away.
     */
    @Override
    public boolean canDismiss(final int position) {
        return true;
    }




    @Override
    public void onRefresh() {
        loadRecommendedRecipes("");
    }

    /**
     * Repeats the full load instead of fetching a next page, and because onSuccess clears the
     * adapter first the result replaces the list rather than extending it.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        loadRecommendedRecipes("");

    }

    /**
     * Positions arrive sorted high to low, so removing the higher index first keeps the lower ones
     * valid; e.g. [5, 2] removes row 5, then row 2 is still at index 2.
     */
    @Override
    public void onDismiss(RecyclerView recyclerView, final int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            itemRemoveAnimator.setSkipNext(true);
            adapter.removeAt(position);
        }
    }

    /**
     * Errors are only logged, so the list keeps its previous rows. On success the array is sized
     * to the list so toArray fills it in place before it is handed to the adapter.
     */
    private void loadRecommendedRecipes(String userId){
        AppLog.logDebug("RecommendRecipeActivity","QueryRecommendRecipesFromServer");
        recipeManager.getRecommendRecipes(userId, new ResultCallback<ArrayList<RecommendedRecipe>>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                AppLog.logDebug("RecommendRecipeActivity", "QueryRecommendRecipesFromServer errorCode=" + errorCode + ",errorMsg=" + errorMessage);
            }

            @Override
            public void onSuccess(ArrayList<RecommendedRecipe> data) {
                AppLog.logDebug("RecommendRecipeActivity","QueryRecommendRecipesFromServer recommendedRecipes.size()="+data.size());
                adapter.clear();
                RecommendedRecipe[] array = new RecommendedRecipe[data.size()];
                adapter.addAll(data.toArray(array));
            }
        });
    }

    /**
     * Replaces the standard title with a centered custom view inflated from actionbar_message; the
     * left control finishes the activity, and the right control gets an empty listener and is made
     * invisible.
     */
    private void setupActionBar(){
        final ActionBar actionBar = getActionBar();

        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.actionbar_message, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        TextView mcenter = (TextView) customView.findViewById(R.id.actionbar_title);
        mcenter.setText(R.string.RecommendRecipeTitle);

        actionBar.setCustomView(customView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        actionBar.getCustomView().findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.getCustomView().findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        actionBar.getCustomView().findViewById(R.id.actionbar_right).setVisibility(View.INVISIBLE);
    }
}
