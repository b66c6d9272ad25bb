/*
 * Shows the user's email, mobile and nickname, with rows that report their clicks to the host
 * activity through ProfileSetupListener. onCreateView only wires the rows and finds the views. The
 * data is read from DbHelper in loadUserInfo on every onResume, so changes saved by other screens
 * appear when this one comes back to the foreground. The user's login type decides which field is
 * locked and what the change-password row does.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScUserInfo;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class ProfileSetupFragment extends Fragment {

	private final String tag = "ProfileSetupAF";

	private Context context;

	private ProfileSetupListener listener;

	RelativeLayout emailRow;
	RelativeLayout mobileRow;

	TextView emailText;
	TextView mobileText;
	TextView nicknameText;

	ImageView emailEditIcon;
	ImageView mobileEditIcon;

	private ScUserInfo userInfo;

	/**
	 * Implemented by the host activity. The email row reports through onFirstItemClick, and each
	 * of the other rows has its own method.
	 */
	public interface ProfileSetupListener {
		public void onFirstItemClick();
		
		public void onMobileClick();
		
		public void onNicknameClick();
		
		public void onChangePasswordClick();
		
		public void onExitClick();
	}

	public ProfileSetupFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.logDebug(tag, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.logDebug(tag, "onCreateView");

		View rootView = inflater.inflate(R.layout.fragment_profile_setup_activity, container, false);

		emailRow = (RelativeLayout) rootView.findViewById(R.id.llEmail);
		emailRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onFirstItemClick();
			}
		});

		mobileRow = (RelativeLayout) rootView.findViewById(R.id.llMobile);
		mobileRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onMobileClick();
			}
		});

		RelativeLayout nicknameRow = (RelativeLayout) rootView.findViewById(R.id.llNickname);
		nicknameRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onNicknameClick();
			}
		});

		RelativeLayout changePwdRow = (RelativeLayout) rootView.findViewById(R.id.llChangePwd);
		changePwdRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login type 1 opens the password change through the listener. Type 2 opens an
				// external web page with ACTION_VIEW and then calls the activity's onExitClick.
				// Any other value does nothing. userInfo is set in onResume, which runs before any
				// click can arrive.
				switch (userInfo.getLoginType()) {
					case 1:
						// change password
						listener.onChangePasswordClick();
						break;
					case 2:
						String patientCenterUrl = "http://user.accounts.example/ids/mobile/login.jsp";
						Uri uri = Uri.parse(patientCenterUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						
						((ProfileSetupActivity)context).onExitClick();
						break;
				}
			}
		});

		RelativeLayout exitRow = (RelativeLayout) rootView.findViewById(R.id.llExit);
		exitRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onExitClick();
			}
		});

		emailText = (TextView) rootView.findViewById(R.id.tvUserEmail);
		mobileText = (TextView) rootView.findViewById(R.id.tvUserMobile);
		nicknameText = (TextView) rootView.findViewById(R.id.tvUserNickname);

		// edit icon
		emailEditIcon = (ImageView) rootView.findViewById(R.id.ivUserEmailEdit);
		mobileEditIcon = (ImageView) rootView.findViewById(R.id.ivUserMobileEdit);

		return rootView;
	}

	/**
	 * An empty email or mobile leaves its text view as it was. A null nickname shows the literal
	 * text "null", and an empty one also leaves its view unchanged.
	 */
	private void updateViews() {
		if (!userInfo.getEmail().isEmpty()) {
			emailText.setText(userInfo.getEmail());
		}

		if (!userInfo.getMobile().isEmpty()) {
			mobileText.setText(userInfo.getMobile());
		}

		if (userInfo.getNickname() == null) {
			nicknameText.setText("null");
		} else if (!userInfo.getNickname().isEmpty()) {
			nicknameText.setText(userInfo.getNickname());
		}

		// lock the field that belongs to the login type
		switch (userInfo.getLoginType()) {
		case 1:
			emailRow.setOnClickListener(null);
			emailEditIcon.setVisibility(View.INVISIBLE);
			break;

		case 2:
			mobileRow.setOnClickListener(null);
			mobileEditIcon.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		AppLog.logDebug(tag, "onAttach");

		context = activity;

		try {
			// A host that does not implement the interface fails here, when the fragment attaches.
			listener = (ProfileSetupListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AppLog.logDebug(tag, "onResume");

		loadUserInfo();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}

	/**
	 * Public so the host activity can also trigger a refresh. It needs an attached context for the
	 * account and views already created, because updateViews writes to them.
	 */
	public void loadUserInfo() {
		userInfo = DbHelper.getUserByAccount(Utils.getAccount(context));

		updateViews();
	}
}
