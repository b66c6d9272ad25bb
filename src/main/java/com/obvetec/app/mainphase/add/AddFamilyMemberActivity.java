/*
 * Adds a family member as a sub-account from an account string and a nickname. Input is checked in
 * order, and a request is sent to SDKManager.addSubAccount only if every check passes. A progress
 * popup stays up until the callback returns. On success the form is swapped for a success panel,
 * and the stored family count is refreshed from the server's list of sub-accounts. On error the
 * server's code is mapped to one of the app's own messages.
 */
package com.obvetec.app.mainphase.add;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.manager.ResultCallback;
import app.manager.SDKManager;

import app.gateway.DeviceIdentity;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

import java.util.ArrayList;

public class AddFamilyMemberActivity extends ScBaseActivityWithPopupAcb {

	private final String logTag = "AddFamilyMemberActivity";
	private Button 		submitButton;
	private EditText 	emailInput;
	private EditText	nicknameInput;
	
	SDKManager familyService;
	
	LinearLayout	addFamilyLayout;
	RelativeLayout	successLayout;
	Button	knownButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family_member);
		
		setHomeUpEnabled(true);
		setTitleResource(R.string.addFamilies);		
		
		// One SDKManager instance handles both adding a sub-account and listing sub-accounts.
		familyService = SDKManager.getInstance(this);
		
		// The warning bar and the popup are set up before any view wiring, because the submit
		// handler calls showWarningText and showPopup.
		initWarningBar();
		createPopup(R.string.addFamiliesPleaseWait);
		
		onNext2();
	}
	
	private void onNext2(){
		emailInput = (EditText) findViewById(R.id.etFamiliesEmail);
		emailInput.setOnFocusChangeListener(focusChangeListener);
		emailInput.requestFocus();
		
		nicknameInput = (EditText) findViewById(R.id.etFamiliesNickname);
		nicknameInput.setOnFocusChangeListener(focusChangeListener);
		
		submitButton = (Button) findViewById(R.id.btAddFamilies);
		addFamilyLayout = (LinearLayout) findViewById(R.id.llAddFamily);
		successLayout = (RelativeLayout) findViewById(R.id.rlAddFamilySuccess);
		
		knownButton = (Button) findViewById(R.id.btAddFamiliesSuccessAlreadyKnown);
		knownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation order: the account must be non-empty, then a valid account by the
				// SDK's Utils.isValidAccount, then the nickname must be 1 to 16 characters, then
				// the account must differ from the signed-in one. Only the first failing check is
				// reported.
				String inputMobile = emailInput.getText().toString();
				String inputNick = nicknameInput.getText().toString();
				
				if (inputMobile.length() < 1) {
					showWarningText(R.string.warning_mobile_should_not_be_empty);
				}else if(!Utils.isValidAccount(inputMobile)){
					showErrorByCode(1);
					return;
				} 
				else if (inputNick.length() < 1 || inputNick.length() > 16) {
					showWarningText(R.string.addFamiliesNicknameFormatError);
				} else {
					// Uses the app-level Utils, not the imported SDK Utils, to get the signed-in
					// account. The comparison ignores case, so a different letter case still
					// counts as the user's own account.
					if(inputMobile!=null && inputMobile.equalsIgnoreCase(com.obvetec.app.util.Utils.getAccount(AddFamilyMemberActivity.this))){
						showWarningText(R.string.warning_family_member_is_itself);
					}else{
						hideWarningBar();
						showPopup();
						familyService.addSubAccount(inputMobile, inputNick, new ResultCallback<String>() {
							
							@Override
							public void onSuccess(String result) {
								AppLog.logDebug(logTag, "addSubAccount onSuccess");
								addFamilyLayout.setVisibility(View.GONE);
								successLayout.setVisibility(View.VISIBLE);
								
								// Refreshes the stored family count after adding, so the profile
								// page shows the new number on its next refresh.
								loadFamilyMembers();
								
								dismissCurrentPopup();
							}
							
							@Override
							public void onError(int errorCode, String errorMsg) {
								AppLog.logDebug(logTag, "addSubAccount onFailure errorCode=" + errorCode + ",errorMsg=" + errorMsg);
								dismissCurrentPopup();
								// map server error codes to the app's own messages
								if(errorCode == 6){
									showErrorByCode(22);
								}else if(errorCode == 17){
									showErrorByCode(24);
								}else{
									showErrorByCode(errorCode);
								}
								
							}
						});
					}
					
				}
			}
		});

	}
	
	/**
	 * Asks the server for every sub-account and stores how many there are as familyNumber on the
	 * local user record. Nothing is saved if no local record matches the stored account. Errors
	 * are only logged.
	 */
	private void loadFamilyMembers(){
		familyService.getAllSubAccount(new ResultCallback<ArrayList<DeviceIdentity>>() {
			
			@Override
			public void onSuccess(ArrayList<DeviceIdentity> recipes) {
				AppLog.logDebug(logTag, "getAllFamilyMemberFromServer onSuccess recipes.size()=" + recipes.size());
				ScUserInfo scUserInfo = DbHelper.getUserByAccount(com.obvetec.app.util.Utils.getAccount(AddFamilyMemberActivity.this));
				if (scUserInfo != null) {
					scUserInfo.setFamilyNumber(recipes.size());
					scUserInfo.save();
				}
				
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				AppLog.logDebug(logTag, "getAllFamilyMemberFromServer errorCode=" + errorCode + ",errorMsg=" + errorMsg);
			}
		});
	}
}
