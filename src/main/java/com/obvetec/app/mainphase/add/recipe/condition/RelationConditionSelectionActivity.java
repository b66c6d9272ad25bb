/*
 * Builds a swipeable page of per-device condition fragments for choosing a relation trigger or
 * action, driven by the "from" intent extra. onCreate reads the extras, loads the home's devices
 * through DbHelper, and maps each device's type code to a fragment class. The list of fragments
 * goes to RelationConditionPagerAdapter, which backs the ViewPager, and a TitlePageIndicator is
 * attached to that pager. setupActionBar picks the title from the same "from" value, and its left
 * button goes back.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;

import app.devicetype.EventMessages;

import java.util.ArrayList;
import java.util.List;

public class RelationConditionSelectionActivity extends ScBaseActivity{
	RelationConditionPagerAdapter pagerAdapter;
	ViewPager pager;
	String homeId;
	// values of the "from" extra: 1 and 3 choose a trigger, 2 and 4 choose an action
	int FROM_ALL_TRIGGERS = 1;
	int FROM_TRIGGER_TYPE = 3;
	int FROM_ACTION_GROUP = 2;
	int FROM_ACTION_TYPE = 4;

	PageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_condition_selection);
		Intent i = getIntent();
		// A missing extra gives 0, which matches neither branch below, so the pager stays empty
		// and setupActionBar shows the action title.
		int from = i.getIntExtra("from", 0);
		setupActionBar(from);
		String triggerContent = i.getStringExtra("TriggerContent");
		// -255 marks a missing type; it still reaches EventMessages.typeOf if "from" is 3 and no
		// TriggerType was sent.
		int triggerType = i.getIntExtra("TriggerType", -255);
		int actionType = i.getIntExtra("ActionType", -255);
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// The home id scopes every DbHelper query below.
		homeId = Utils.getHomeId(this);
		List<ScDevice> devices = new ArrayList<ScDevice>();
		List<Integer> messageTypes;
		String content;
		
		// With from 1 every device of the home is loaded; with from 3 only devices of the type
		// EventMessages derives from the trigger code are loaded.
		if (from == FROM_ALL_TRIGGERS || from == FROM_TRIGGER_TYPE){
			if (from == FROM_ALL_TRIGGERS)
				devices.addAll(DbHelper.getDevicesByFamily(homeId));
			else
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(EventMessages.typeOf(triggerType),homeId));

			for (ScDevice device : devices){
				// A fresh list per device keeps fragments from sharing one mutable list.
				messageTypes = new ArrayList<Integer>();
				if (from == FROM_TRIGGER_TYPE){
					messageTypes.add(triggerType);
					// Only the single-type path carries the caller's trigger content and code; the
					// all-triggers path offers every event of the device type with no preset
					// content.
					content = triggerContent;
				}
				else{
					messageTypes.addAll(EventMessages.eventsOfType(device.getDeviceType()));
					content = null;
				}
				// Devices whose type code has no case here get no fragment and are silently
				// skipped.
				switch (device.getDeviceType()){
				case 3:
					fragmentList.add(new DoorConditionFragment(
							messageTypes, device.getDeviceId(), from, content, triggerType));
					break;
				case 4:
					fragmentList.add(new WaterConditionFragment(
							messageTypes, device.getDeviceId(), from, content, triggerType));
					break;
				case 8:
					fragmentList.add(new SmokeConditionFragment(
							messageTypes, device.getDeviceId(), from, content, triggerType));
					break;
				case 9:
					fragmentList.add(new GasConditionFragment(
							messageTypes, device.getDeviceId(), from, content, triggerType));
					break;
				case 2:
					fragmentList.add(new MultiSensorConditionFragment(
							messageTypes, device.getDeviceId(), from, content, triggerType));
					break;
				}
			}
		}
		// Only device types 5, 7, 10 and 12 are loaded for the action group.
		if (from == FROM_ACTION_GROUP || from == FROM_ACTION_TYPE){
			if (from == FROM_ACTION_GROUP){
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(5, homeId));
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(7, homeId));
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(10, homeId));
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(12, homeId));
			}
			else{
				// For from 4 the device set comes from the type that EventMessages derives from
				// the requested action code.
				devices.addAll(DbHelper.getDevicesByTypeAndFamily(
						EventMessages.typeOf(actionType), homeId));
			}
			for (ScDevice device : devices){
				messageTypes = new ArrayList<Integer>();
				// The single-type path offers just the requested action; otherwise every command
				// of the device type is offered.
				if (from == FROM_ACTION_TYPE)
					messageTypes.add(actionType);
				else
					messageTypes.addAll(EventMessages.commandsOfType(device.getDeviceType()));
				// Action fragments always get null content and -255 in place of a trigger type.
				switch (device.getDeviceType()){
				case 5:
					fragmentList.add(new SocketConditionFragment(
							messageTypes, device.getDeviceId(), from, null, -255));
					break;
				case 10:
					fragmentList.add(new LightConditionFragment(
							messageTypes, device.getDeviceId(), from, null, -255));
					break;
				case 7:
					fragmentList.add(new CameraConditionFragment(
							messageTypes, device.getDeviceId(), from, null, -255));
					break;
				// Type 12 reuses the type 7 fragment class through a constructor that also takes
				// the type code.
				case 12:
					fragmentList.add(new CameraConditionFragment(
							messageTypes, device.getDeviceId(), from, null, -255, 12));
					break;
				}
			}
		}

		// The adapter receives "from" as well, so it can tell trigger pages from action pages.
		pagerAdapter = new RelationConditionPagerAdapter(getSupportFragmentManager(),
				fragmentList, from, this);
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// The indicator is looked up as the title variant to set the triangle footer, then kept in
		// the field under its wider PageIndicator type.
		TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		this.indicator = indicator;
	}
	
	/**
	 * Replaces the stock title with a custom view: 1 or 3 gives the trigger title, and any other
	 * value gives the action title.
	 */
	private void setupActionBar(int from) {
		ActionBar ab = getActionBar();
		View v = getLayoutInflater().inflate(R.layout.actionbar_mine_help, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView title = (TextView)v.findViewById(R.id.actionbar_title);
		if (from == FROM_ALL_TRIGGERS || from == FROM_TRIGGER_TYPE)
			title.setText(R.string.RelationChooseTrigger);
		else
			title.setText(R.string.RelationChooseAction);
		ab.setCustomView(v, layoutParams);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);
		
		// The custom view's left button acts as back, since the home-as-up arrow is turned off.
		ImageButton btn = (ImageButton)ab.getCustomView().findViewById(R.id.actionbar_left);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
}
