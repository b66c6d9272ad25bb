/*
 * Offers two ways to add a recipe: use a recommended one, or create a new one. Creating is allowed
 * only when the user has at least one device of types 5, 7, 12 or 10, and at least one device
 * outside types 1, 5, 7, 10 and 12, both read from the local database. If either check fails, a
 * dialog is shown and confirming it closes this screen.
 */
package com.obvetec.app.mainphase.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScDevice;
import com.obvetec.app.mainphase.add.recipe.CreateRecipeActivity;
import com.obvetec.app.mainphase.add.recipe.RecommendRecipeActivity;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.app.widget.OneButtonDialog;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AddRecipeActivity extends ScBaseActivityWithPopupAcb {

	FrameLayout	useRecommendButton;
	FrameLayout	createRecipeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_recipe);

		setHomeUpEnabled(true);
		setTitleResource(R.string.addRecipe);
		onNext2();
	}
	
	private void onNext2(){
		useRecommendButton = (FrameLayout) findViewById(R.id.flUseRecommendRecipe);
		useRecommendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddRecipeActivity.this, RecommendRecipeActivity.class));
				
			}
		});
		
		createRecipeButton = (FrameLayout) findViewById(R.id.flCreateNewRecipe);
		createRecipeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Gathers every device of types 5, 7, 12 and 10 for the user. Any one device of
				// these types is enough to pass the first check.
				List<ScDevice> smartPlugDevices = new ArrayList<ScDevice>();
				String userId = Utils.getUserId(AddRecipeActivity.this);
				smartPlugDevices.addAll(DbHelper.getDevicesByTypeAndFamily(5, userId));
				smartPlugDevices.addAll(DbHelper.getDevicesByTypeAndFamily(7, userId));
				smartPlugDevices.addAll(DbHelper.getDevicesByTypeAndFamily(12, userId));
				smartPlugDevices.addAll(DbHelper.getDevicesByTypeAndFamily(10, userId));
				if(smartPlugDevices.isEmpty()){
					showNoDevicesDialog();
				}else{
					// Second check: there must also be a device of any other type, with type 1
					// excluded as well. For example, a user with only one type-5 plug passes the
					// first check but fails this one and gets the dialog.
					List<ScDevice> excludedTypeDevices = DbHelper.getDevicesExcludingTypes(new Integer[]{1,
							7, 5,
							10, 12}, userId);
					if(excludedTypeDevices.isEmpty()){
						showNoDevicesDialog();
					}else{
						startActivity(new Intent(AddRecipeActivity.this, CreateRecipeActivity.class));
					}
				}
			}
		});
	}

	/**
	 * Shows a dialog saying there are not enough devices for a recipe; confirming closes this screen.
	 */
	private void showNoDevicesDialog() {
		AppLog.logDebug("AddRecipeActivity", "showDialog");
		final OneButtonDialog dialog = new OneButtonDialog();
		dialog.setTexts(getString(R.string.dialog_title_no_enough_devices), getString(R.string.dialog_no_enough_devices));
		dialog.setConfirmListener(new OneButtonDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show(getFragmentManager(), "DialogAddRecipeWithNoEnoughDevices");
	}

}
