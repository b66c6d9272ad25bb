/*
 * Edits one profile field or the password, chosen by the int type passed to newInstance: 1 for
 * email, 2 for mobile, 3 for nickname, 4 for password. onAttach loads the current user from
 * DbHelper by account and gets the UserManager. configureInput then fills the hints from that
 * user, and the submit listener validates the input and calls either updateUserInfo or
 * changePassword. After a successful field update the local ScUserInfo is saved, a broadcast is
 * sent and the activity goes back. After a successful password change a toast is shown and the
 * activity's onExitClick runs.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.manager.ResultCallback;
import app.manager.UserManager;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.util.DbHelper;
import com.obvetec.scsdk.util.AppLog;
import com.obvetec.scsdk.util.Utils;

public class ProfileModifyFragment extends Fragment {

	private Context context;

	private int type;
	private ScUserInfo userInfo;
	private UserManager userService;

	/**
	 * Putting type in the arguments bundle lets onCreate read it back, including when the system
	 * recreates the fragment.
	 */
	public static ProfileModifyFragment newInstance(int type) {
		ProfileModifyFragment fragment = new ProfileModifyFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	public ProfileModifyFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments type stays 0. configureInput then changes nothing, and submitInfo
		// takes its default branch and posts three empty strings.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
	}

	/**
	 * Shared by configureInput, submitInfo and the success callback, which reads its text again to
	 * store the new value locally.
	 */
	private EditText newValueInput;
	
	private TextView oldPasswordHint;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_profile_setup_activity_modify, container, false);

		((ProfileSetupActivity) context).showTopWarningBar(rootView);				

		TextView hintView = (TextView) rootView.findViewById(R.id.tvInputHint);
		newValueInput = (EditText) rootView.findViewById(R.id.etInputNew);
		newValueInput.setOnFocusChangeListener(((ProfileSetupActivity)context).focusChangeListener);

		Button submitButton = (Button) rootView.findViewById(R.id.btSubmit);
		submitButton.setOnClickListener(submitClickListener);

		oldPasswordHint = (TextView) rootView.findViewById(R.id.tvInputOldPwdHint);
		oldPasswordInput = (EditText) rootView.findViewById(R.id.etInputOldPwd);
		oldPasswordInput.setOnFocusChangeListener(((ProfileSetupActivity)context).focusChangeListener);
		newPasswordInput = (EditText) rootView.findViewById(R.id.etInputNewPassword);
		newPasswordInput.setOnFocusChangeListener(((ProfileSetupActivity)context).focusChangeListener);

		configureInput(hintView, newValueInput);
		return rootView;
	}

	/**
	 * Depends on userInfo loaded in onAttach; the hint shows the currently stored value of the
	 * field being edited. For type 4 the single value field is hidden and the old and new password
	 * fields are shown instead.
	 */
	private void configureInput(TextView hintView, EditText valueInput) {
		switch (type) {
		case 1:
			hintView.setText(R.string.pleaseInputEmail);
			valueInput.setHint(userInfo.getEmail());
			break;
		case 2:
			hintView.setText(R.string.pleaseInputMobile);
			valueInput.setHint(userInfo.getMobile());
			break;
		case 3:
			hintView.setText(R.string.pleaseInputNickname);
			valueInput.setHint(userInfo.getNickname());
			break;
		case 4:
			oldPasswordHint.setVisibility(View.VISIBLE);
			oldPasswordInput.setVisibility(View.VISIBLE);
			
			valueInput.setVisibility(View.GONE);
			
			newPasswordInput.setVisibility(View.VISIBLE);
			
			hintView.setText(R.string.pleaseInputNewPwd);
			newPasswordInput.setHint(R.string.password);
			
			break;
		}
	}

	/**
	 * listener.onSubmit runs first, before any validation, so the activity is notified even when
	 * the input is then rejected.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.onSubmit();
			
			v.requestFocusFromTouch();
			
			if (type == 4) {
				submitPassword();
			} else {
				submitInfo();
			}
		}
	};

	/**
	 * Only the field that matches type is filled in; the other two stay "" and are passed to
	 * updateUserInfo that way. When input is rejected, the case shows a warning and leaves post
	 * false, so no request is sent. For example, type 3 with nickname "abc" has length 3, which is
	 * below 4, so nicknameFormatError is shown.
	 */
	private void submitInfo() {
		boolean post = false;
		String email = "";
		String mobile = "";
		String nickname = "";
		switch (type) {
		case 1:
			email = newValueInput.getText().toString();
			if (TextUtils.isEmpty(email)) {
				// showWarning
				((ProfileSetupActivity) context).showWarningText(R.string.warning_email_should_not_be_empty);
				break;
			}

			if (!Utils.isValidEmail(email)) {
				((ProfileSetupActivity) context).showWarningText(R.string.warning_email_format_error);
				break;
			}
			post = true;
			break;
		case 2:
			mobile = newValueInput.getText().toString();
			if (!Utils.isValidMobile(mobile)) {
				((ProfileSetupActivity) context).showWarningText(R.string.warning_mobile_format_error);
				break;
			}
			post = true;
			break;
		case 3:
			nickname = newValueInput.getText().toString();
			// Accepted nicknames are 4 to 24 characters long, inclusive, and the length test alone
			// already rejects an empty string.
			if (nickname.isEmpty() || nickname.length() < 4 || nickname.length() > 24) {
				((ProfileSetupActivity) context).showWarningText(R.string.nicknameFormatError);
				break;
			}
			post = true;
			break;
		default:
			post = true;
			break;
		}

		if (post) {
			userService.updateUserInfo(mobile, 
					email, 
					nickname, 
					new ResultCallback<String>() {
						@Override
			      		public void onSuccess(String result) {
							// The local copy changes only after the server accepts the update. It
							// is saved so ProfileSetupFragment, which reloads from DbHelper in
							// onResume, shows the new value.
							switch (type) {
							case 1:
								userInfo.setEmail(newValueInput.getText().toString());
								userInfo.save();
								break;
							case 2:
								userInfo.setMobile(newValueInput.getText().toString());
								userInfo.save();
								break;
							case 3:
								userInfo.setNickname(newValueInput.getText().toString());
								userInfo.save();
								break;
							}
							// Lets any receiver registered for ACTION_USER_INFO_UPDATED refresh
							// its copy of the user info.
							Intent intent = new Intent(com.obvetec.app.util.Utils.ACTION_USER_INFO_UPDATED);
							context.sendBroadcast(intent);
							
							((ProfileSetupActivity)context).onBackPressed();
			      		}
			      		
			      		@Override
			      		public void onError(int errorCode, String errorMsg) {
			      			// The error is logged and handed to showErrorByCode, and the screen
			      			// stays open so the user can retry.
			      			AppLog.logError("ProfileSetupActivityMF", "updateUserInfo errorCode=" + errorCode +
			      					",errorMsg=" + errorMsg);
			      			
			      			((ProfileSetupActivity)context).showErrorByCode(errorCode);
			      		}
			      	});
		}
	}

	/**
	 * Both fields must be non-empty, and the new password must pass Utils.isValidPassword. The old
	 * password is not checked here but is sent to changePassword along with the new one.
	 */
	private void submitPassword() {
		String oldPassword = oldPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		if (oldPassword.isEmpty() || newPassword.isEmpty()) {
			((ProfileSetupActivity)context).showWarningText(R.string.warning_password_not_empty);
			return;
		}

		if (!Utils.isValidPassword(newPassword)) {
			((ProfileSetupActivity)context).showWarningText(R.string.warning_password_format_error);
			return;
		}

		userService.changePassword(oldPassword, 
				newPassword, 
				new ResultCallback<String>() {
                    @Override
		      		public void onSuccess(String result) {
		      			// After a successful change the user is told to log in again, and the
		      			// activity's onExitClick is called.
		      			Toast.makeText(context, R.string.passwordModifyRightRelogoin, Toast.LENGTH_LONG).show();

		      			// logout
		      			((ProfileSetupActivity)context).onExitClick();
		      		}
		      		
		      		@Override
		      		public void onError(int errorCode, String errorMsg) {
		      			AppLog.logError("ProfileSetupActivityMF", "changePassword errorCode=" + errorCode +
		      					",errorMsg=" + errorMsg);
		      			
		      			((ProfileSetupActivity)context).showErrorByCode(errorCode);
		      		}
		      	});
	}

	private ProfileModifyListener listener;

	/**
	 * Implemented by the host activity; onSubmit is called on every click of the submit button.
	 */
	public interface ProfileModifyListener {
		public void onSubmit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.context = activity;

		// Loaded once per attach; configureInput and the success callbacks all work on this same
		// instance.
		userInfo = DbHelper.getUserByAccount(com.obvetec.app.util.Utils.getAccount(activity));

		userService = UserManager.getInstance(this.context);

		// Casting here makes a host without the interface fail when the fragment attaches.
		try {
			listener = (ProfileModifyListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}
}
