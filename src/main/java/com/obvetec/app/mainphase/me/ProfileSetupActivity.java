package com.obvetec.app.mainphase.me;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.service.SmartCareService;
import com.obvetec.app.util.ScBaseActivity;

/**
 * Profile setup screen that switches between profile fragments with fragment transactions.
 * 
 */
public class ProfileSetupActivity extends ScBaseActivity implements
		ProfileSetupFragment.ProfileSetupListener,
		ProfileModifyFragment.ProfileModifyListener {

	SmartCareService service;
	/**
	 * Set only once the connection is established. onStop uses it to decide whether to unbind.
	 */
	boolean serviceBound = false;

	/** Defines callbacks for service binding, passed to bindService() */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Bound to the local SmartCareService, cast the IBinder and get
			// the SmartCareService instance
			SmartCareService.LocalBinder localBinder = (SmartCareService.LocalBinder) binder;
			// The cast holds only for a service in this process that returns
			// SmartCareService.LocalBinder from onBind.
			service = localBinder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; service still holds the last reference.
			serviceBound = false;
		}
	};

	/**
	 * Inflate the main layout, conditionally add the first fragment and set up
	 * the action bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.activity_profile_setup);

		addInitialFragment(savedInstanceState);

		// Bind to the service
		Intent i = new Intent(ProfileSetupActivity.this, SmartCareService.class);
		// Binding happens only in onCreate while onStop unbinds, so after a stop and restart
		// without recreation the service is no longer bound.
		bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * If we are starting from a previous state then we don't need to do anything
	 * and called fragments will be restored. However, if we're not restarting
	 * from previous state then we add out first fragment.
	 */
	private void addInitialFragment(Bundle savedInstanceState) {
		// Check that the activity is using the layout with
		// "fragment_container" ID
		if (findViewById(R.id.fragment_container) != null) {
			// If we are starting from a previous state then we don't do any
			// work and let called fragments get restored.
			if (savedInstanceState != null) {
				return;
			}

			// Add the current fragment
			ProfileSetupFragment currentFragment = new ProfileSetupFragment();
			currentFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, currentFragment).commit();
		}
	}

	// ProfileSetupListener
	/** Called when the first profile item is chosen. */
	@Override
	public void onFirstItemClick() {
		showStep(1);
	}

	@Override
	public void onMobileClick() {
		showStep(2);
	}

	@Override
	public void onNicknameClick() {
		showStep(3);
	}

	@Override
	public void onChangePasswordClick() {
		showStep(4);
	}

	/**
	 * Step numbers 1 to 4 match the four listener callbacks above, and
	 * ProfileModifyFragment.newInstance interprets them.
	 */
	private void showStep(int step) {
		ProfileModifyFragment newFragment = ProfileModifyFragment.newInstance(step);
		// Add this transaction to the back stack
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onExitClick() {
		// Result code 1 tells the caller that the user chose to exit the account.
		this.setResult(1); // result code for exiting the account
		this.finish();
	}
	
	@Override
	public void onSubmit() {

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unbind the service
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_mine_help, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		TextView titleText = (TextView) v.findViewById(R.id.actionbar_title);
		titleText.setText(R.string.setup);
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
	}
}
