/*
 * Shows the sub-accounts returned by SDKManager.getAllSubAccount in a swipeable, pull-to-refresh
 * list. onCreate attaches an empty FamilyMemberAdapter and sends the request, and the result
 * arrives in loadCallback, which appends each member to the adapter. A pull to refresh closes any
 * open swipe rows, empties the adapter and repeats the same request, so the list is rebuilt rather
 * than added to.
 */
package com.obvetec.app.mainphase.me;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.FamilyMemberAdapter;
import app.adapter.RecyclerItemClickListener;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.scsdk.util.AppLog;

import app.gateway.DeviceIdentity;

import app.manager.ResultCallback;
import app.manager.SDKManager;

import java.util.ArrayList;

public class FamilyMemberListActivity extends ScBaseActivityWithPopupAcb implements OnRefreshListener,OnMoreListener{
    private Handler handler;
    private SuperRecyclerView memberList;
    private FamilyMemberAdapter memberAdapter;
    /**
     * Obtained in onCreate; loadFamilyMembers sends each load through its getAllSubAccount call.
     */
    SDKManager familyMemberRepository;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_list);
        setupActionBar();
        
        familyMemberRepository = SDKManager.getInstance(this);
        memberList = (SuperRecyclerView) findViewById(R.id.srvFamilyMemberList);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        
        // The adapter starts empty; rows appear only once loadCallback.onSuccess adds them.
        ArrayList<DeviceIdentity> m = new ArrayList<DeviceIdentity>();
        memberAdapter =  new FamilyMemberAdapter(m, this);
        memberList.setAdapter(memberAdapter);
        
        // Single mode lets at most one row be swiped open at a time.
        memberAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
        memberList.addOnItemTouchListener(new RecyclerItemClickListener.ItemTouchListener(
                this, new RecyclerItemClickListener.ItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                }));
        handler = new Handler(Looper.getMainLooper());
        
        memberList.setRefreshListener(this);
        memberList.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
    			android.R.color.holo_green_light, android.R.color.holo_red_light);

        loadFamilyMembers();
    }

    @Override
    public void onRefresh() {
        // Passing null leaves no row exempt, so every swiped-open row is closed before the rows
        // are cleared.
        memberAdapter.closeAllExcept(null);
        // Clearing first keeps the reload from duplicating members already shown, since onSuccess
        // only appends.
        memberAdapter.clearMembers();
        memberList.setAdapter(memberAdapter);
        loadFamilyMembers();
    }
    
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Reaching the end of the list shows a toast only; no further rows are requested here.
        Toast.makeText(this, "More", Toast.LENGTH_LONG).show();
    }
    
    private void loadFamilyMembers(){
        familyMemberRepository.getAllSubAccount(loadCallback);
    }
    
    
	/**
	 * Created as a field initializer, so it exists before onCreate calls loadFamilyMembers; it
	 * touches memberList and memberAdapter, which onCreate sets before that call.
	 */
	ResultCallback<ArrayList<DeviceIdentity>> loadCallback = new ResultCallback<ArrayList<DeviceIdentity>>(){
		@Override
		public void onSuccess(ArrayList<DeviceIdentity> data) {
			AppLog.logDebug("FamilyMemberList", "getAllFamilyMemberFromServer "+"onSuccess recipes.size()="+data.size() );
			memberList.setAdapter(memberAdapter);
			// Each returned identity is appended in list order; an empty list leaves the adapter
			// empty.
			for (DeviceIdentity d : data) {
				memberAdapter.addMember(d);
			}
		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			// Failures are only logged; the list keeps its current rows, which after a refresh is
			// none.
			AppLog.logError("FamilyMemberList", "getAllFamilyMemberFromServer "+"errorCode="+errorCode+",errorMsg="+errorMsg);
		}
	};
	
    private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_with_two_buttons, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		TextView titleText = (TextView) v.findViewById(R.id.actionbar_title);
		titleText.setText(R.string.family);
		
		actionBar.setCustomView(v, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		ImageButton btLeft = (ImageButton) actionBar.getCustomView().findViewById(R.id.actionbar_left);
		btLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// INVISIBLE rather than GONE keeps the unused right button's space in the action bar
		// layout.
		actionBar.getCustomView().findViewById(R.id.actionbar_right).setVisibility(View.INVISIBLE);
	}

}
