package com.obvetec.app.mainphase.me;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.widget.SecretDialog;

/**
 * Help screen that switches between help fragments with fragment transactions.
 * 
 */
public class HelpActivity extends ScBaseActivity implements HelpFragment.HelpFragmentListener {

	private View actionBarView;
	private TextView titleView;

	/**
	 * Inflate the main layout, conditionally add the first fragment and set up the action bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is built before setContentView, so titleView is set before any fragment
		// can call back into this activity.
		setupActionBar();
		setContentView(R.layout.activity_help);
		addInitialFragment(savedInstanceState);
	}

	/**
	 * If we are starting from a previous state then we don't need to do anything and called
	 * fragments will be restored. However, if we're not restarting from previous state then we add
	 * out first fragment.
	 */
	private void addInitialFragment(Bundle savedInstanceState) {
		// Check that the activity is using the layout with
		// "fragment_container" ID
		if (findViewById(R.id.fragment_container) != null) {
			// If we are starting from a previous state then we don't do any
			// work and let called fragments get restored.
			if (savedInstanceState != null) {
				// On recreation the fragment manager restores the fragments itself. Adding another
				// here would put a second HelpFragment on top of the restored one.
				return;
			}

			// Add the current fragment
			HelpFragment currentFragment = new HelpFragment();
			// The launching intent's extras are passed on unchanged as the fragment's arguments;
			// they may be null.
			currentFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, currentFragment).commit();
		}
	}

	
	// HelpFragment.HelpFragmentListener
	/** Called when this activity is to show the user guide fragment. */
	@Override
	public void showUserGuide() {
		SetupGuideFragment newFragment = new SetupGuideFragment();

		// Add this transaction to the back stack
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, newFragment);
		// Putting the replace on the back stack lets Back return to the help menu fragment instead
		// of leaving the activity.
		transaction.addToBackStack(null);
		transaction.commit();
		
		// Each screen sets its own title. Back is what restores the plain help title.
		if (titleView != null)
			titleView.setText(R.string.helpUserGuide);
	}

	/** Called when this activity is to show user feedback fragment. */
	@Override
	public void showUserFeedback(){
		FeedbackFragment newFragment = new FeedbackFragment();

		// Add this transaction to the back stack
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		
		if (titleView != null)
			titleView.setText(R.string.helpReport);
	}
	
	/** Called when this activity is to show about fragment. */
	@Override
	public void showAbout() {
		AboutFragment newFragment = new AboutFragment();

		// Add this transaction to the back stack
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		if (titleView != null)
			titleView.setText(R.string.helpAbout);
	}
	
	/** Called when this activity is to show the secret protocol dialog. */
	@Override
	public void showSecretProtocol(){
		// This is a dialog rather than a fragment, so it changes neither the back stack nor the
		// title.
		new SecretDialog(this).show();
	}

	/** Called when this activity is to show common problems. */
	@Override
	public void showCommonProblem(){
		FaqFragment newFragment = new FaqFragment();
		// Add this transaction to the back stack
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		if (titleView != null)
			titleView.setText(R.string.helpCommonProblem);
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflator = getLayoutInflater();
		actionBarView = inflator.inflate(R.layout.actionbar_mine_help, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		titleView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		// This is the title shown while the initial help fragment is on screen.
		titleView.setText(R.string.help);
		actionBar.setCustomView(actionBarView, params);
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
	
	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() <= 0){
			if (titleView != null)
				titleView.setText(R.string.help);
		}
		super.onBackPressed();
	}
}
