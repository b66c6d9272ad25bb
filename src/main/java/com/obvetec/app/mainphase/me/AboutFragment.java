/*
 * Shows the installed version name and, using the version record read from DbHelper, either the
 * newer available version with a visible upgrade button that opens UpgradeActivity, or the
 * installed version again when nothing newer is recorded.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScAppVersion;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.Utils;

public class AboutFragment extends Fragment {
	/**
	 * Set in onAttach, which the fragment lifecycle runs before onCreateView, so bindViews can
	 * already use it for the version lookups.
	 */
	private Context context;
	
	private TextView versionView;
	private TextView upgradeButton;
	private TextView nextVersionView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_help_activity_about,
				container, false);
		bindViews(root);
		return root;
	}

	private void bindViews(View root) {
		versionView = (TextView) root.findViewById(R.id.versionNumber);
		versionView.setText(getString(R.string.about_current_version, Utils.getVersionName(context))); 

		ScAppVersion appVersion = DbHelper.getAppVersion();
		upgradeButton = (TextView) root.findViewById(R.id.btHelpUpgrade);
		nextVersionView = (TextView) root.findViewById(R.id.next_version_number);
		if(appVersion!=null) {
			// Only a stored version number strictly greater than the installed version code counts
			// as an upgrade; an equal or lower number takes the else branch and repeats the
			// installed name.
			if(appVersion.getVersionNum() > Utils.getVersionCode(context)) {
				upgradeButton.setVisibility(View.VISIBLE);
				upgradeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, UpgradeActivity.class);
						// Priority 1 differs from UpgradeActivity's default of 16, so its back
						// button stays visible when it is opened from here.
						i.putExtra("Priority", 1);
						startActivity(i);
					}
				});
				nextVersionView.setText(getString(R.string.about_next_version, appVersion.getVersionName())); 
			} else {
				nextVersionView.setText(getString(R.string.about_next_version, Utils.getVersionName(context))); 
			}
		} else
		{
			nextVersionView.setText(getString(R.string.about_next_version, Utils.getVersionName(context))); 
		}

	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
}
