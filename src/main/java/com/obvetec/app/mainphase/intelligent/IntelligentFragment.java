/*
 * One page of the scene pager: it builds the collapsible default and custom recipe lists like the
 * standalone activity, but takes its scene from the pager position in its arguments rather than
 * from buttons. onAttach stores the activity as the context, and onCreateView inflates the layout
 * and builds both adapters with a provisional scene of 0x02. onViewCreated then replaces that
 * scene with the one for positions 0, 1 or 2 and pushes it to both adapters. The hosting activity
 * calls reloadRecipes to refresh the default list after recipes change.
 */
package com.obvetec.app.mainphase.intelligent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.adapter.CustomRecipeAdapter;
import app.adapter.RecipeAdapter;

import app.pager.fragment.PagerArgumentsReader;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.aakira.expandablelayout.a_2;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.obvetec.app.R;
import com.obvetec.app.entity.SceneType;
import com.obvetec.scsdk.util.AppLog;

public class IntelligentFragment extends Fragment {

    // scene 1:回家模式,2：离家模式,4：就寝模式
    private byte scene;

    // default recipe select view
    private RecyclerView defaultRecyclerView;
    /**
     * Declared as the base Adapter type, so setSceneMask and reloadRecipes need a cast to
     * RecipeAdapter.
     */
    private RecyclerView.Adapter defaultAdapter;
    private RecyclerView.LayoutManager layoutManager;
    RelativeLayout defaultViewSwitch;
    ExpandableRelativeLayout defaultExpandableLayout;
    ImageView defaultListTriangle;

    RelativeLayout customViewSwitch;
    ExpandableRelativeLayout customExpandableLayout;
    ImageView customListTriangle;

    private SuperRecyclerView customRecyclerView;
    private CustomRecipeAdapter customAdapter;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the adapters and
     * layout managers built there receive a non-null context.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLog.logDebug("IntelligentFragment", "onCreateView");
        View v = inflater.inflate(R.layout.fragment_intelligent, container, false);
        // Provisional value so the adapters can be constructed; onViewCreated overwrites it when
        // the pager position is 0, 1 or 2.
        scene = 0x02;
        initSwitchViews(v);
        initRecyclerViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        AppLog.logDebug("IntelligentFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Position order matches the tab order built in SwipeIntelligentActivity: 0 away, 1 at
        // home, 2 sleep. Any other position keeps the provisional 0x02.
        switch (PagerArgumentsReader.getPosition(getArguments())) {
            case 0x00:
                scene = SceneType.AWAY;
                break;
            case 0x01:
                scene = SceneType.ATHOME;
                break;
            case 0x02:
                scene = SceneType.SLEEP;
                break;
        }
        ((RecipeAdapter) defaultAdapter).setSceneMask(scene);
        customAdapter.setShowScene(scene);
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.logDebug("IntelligentFragment", "onAttach");
        super.onAttach(activity);
        this.context = activity;
    }

    private void initSwitchViews(View view) {
        defaultListTriangle = (ImageView) view.findViewById(R.id.ivDefaultListTriangle);
        defaultViewSwitch = (RelativeLayout) view.findViewById(R.id.llDefaultViewSwitch);
        // The click reads defaultExpandableLayout at tap time, so assigning the field on a later
        // line is enough.
        defaultViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultExpandableLayout.a();
            }
        });
        defaultExpandableLayout = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayout);
        // a() and b() are empty; c() and d() switch the triangle between down and right.
        defaultExpandableLayout.setListener(new a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                defaultListTriangle.setImageResource(R.drawable.down_triangle);
            }

            @Override
            public void d() {
                defaultListTriangle.setImageResource(R.drawable.right_triangle);
            }
        });

        customListTriangle = (ImageView) view.findViewById(R.id.ivCustomListTriangle);
        customViewSwitch = (RelativeLayout) view.findViewById(R.id.llCustomViewSwitch);
        // Same lazy reference and triangle wiring as the default list, applied to the custom list.
        customViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customExpandableLayout.a();
            }
        });
        customExpandableLayout = (ExpandableRelativeLayout) view.findViewById(R.id.expandableLayoutCustom);
        customExpandableLayout.setListener(new a_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
                customListTriangle.setImageResource(R.drawable.down_triangle);
            }

            @Override
            public void d() {
                customListTriangle.setImageResource(R.drawable.right_triangle);
            }
        });
    }

    private void initRecyclerViews(View view) {
        defaultRecyclerView = (RecyclerView) (view.findViewById(R.id.ifttt_list_default_view));
        defaultRecyclerView.setHasFixedSize(true);
        // Uses the context stored in onAttach rather than the inflater's context.
        layoutManager = new LinearLayoutManager(context);
        defaultRecyclerView.setLayoutManager(layoutManager);
        defaultAdapter = new RecipeAdapter(context, scene);
        defaultRecyclerView.setAdapter(defaultAdapter);


        customAdapter = new CustomRecipeAdapter(context, scene);
        customRecyclerView = (SuperRecyclerView) (view.findViewById(R.id.ifttt_list_custom_view));
        customRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        customRecyclerView.setAdapter(customAdapter);
        // Single mode lets only one custom recipe row be swiped open at a time.
        customAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
    }

    /**
     * Refreshes only the default recipe list; the custom list is not reloaded.
     */
    public void reloadRecipes() {
        ((RecipeAdapter) defaultAdapter).reloadRecipes();
    }
}
