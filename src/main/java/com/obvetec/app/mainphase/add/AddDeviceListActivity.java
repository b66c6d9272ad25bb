/*
 * Lists the device types the user can add and routes a tapped type to the matching setup screen.
 * Type 11 opens the battery-device setup. Types 7 and 12 share a cap of two devices in total for
 * the user, counted from the local database. Every other type goes straight to
 * AddNewDeviceActivity.
 */
package com.obvetec.app.mainphase.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import app.adapter.DeviceTypeAdapter;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.add.device.AddNewDeviceActivity;
import com.obvetec.app.suitesetupphase.BatteryDeviceSetupActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.List;

public class AddDeviceListActivity extends ScBaseActivityWithPopupAcb {

	private RecyclerView deviceTypeList;
	private RecyclerView.Adapter deviceTypeAdapter;
	private RecyclerView.LayoutManager layoutManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_list);
		
		setHomeUpEnabled(true);
		setTitleResource(R.string.addDeviceListTitle);
		onNext2();
	}
	private void onNext2() {
		AppLog.logDebug("MessageListActivity",
				"initMessageRecycleListView");
		deviceTypeList = (RecyclerView) findViewById(R.id.rvDeviceTypeList);
		deviceTypeList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		deviceTypeList.setLayoutManager(layoutManager);
		// The adapter gets device type codes in display order. The click listener below compares
		// its position argument against these same codes (11, 7, 12).
		deviceTypeAdapter = new DeviceTypeAdapter(new int[] { 11, 2, 3, 4, 5, 10, 7, 12, 8, 9 },
				this);

		deviceTypeList.setAdapter(deviceTypeAdapter);
		((DeviceTypeAdapter) deviceTypeAdapter).setOnItemClickListener(new DeviceTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				
				if (position == 11){
					Intent intent = new Intent(AddDeviceListActivity.this, BatteryDeviceSetupActivity.class);
					startActivity(intent);
				}else if(position != 7 && position != 12){
					AddNewDeviceActivity.start(AddDeviceListActivity.this, position);
				}else{
					// types 7 and 12 are cameras; at most two in total are allowed
					List<ScDevice> videoRecordeDevcies = DbHelper.getDevicesByTypeAndFamily(7,Utils.getUserId(AddDeviceListActivity.this));
					// A null result from DbHelper counts as zero devices.
					int videoRecorderSize = videoRecordeDevcies==null?0:videoRecordeDevcies.size();
					List<ScDevice> videoNannyDevices = DbHelper.getDevicesByTypeAndFamily(12,Utils.getUserId(AddDeviceListActivity.this));
					int videoNannySize = videoNannyDevices==null?0:videoNannyDevices.size();

					// Both camera types count toward one limit. For example, one type-7 and one
					// type-12 device give 2, which shows the toast. One type-7 device alone gives
					// 1, which lets the add proceed.
					if(videoRecorderSize + videoNannySize >= 2){
						Toast.makeText(AddDeviceListActivity.this, R.string.camera_devices_is_up_to_max, Toast.LENGTH_LONG).show();
					}else{
						AddNewDeviceActivity.start(AddDeviceListActivity.this, position);
					}
				}
				
			}
		});

		
		
	}

}
