/*
 * Shows a fixed setup-guide layout with no listeners and no state. Every lifecycle callback only
 * logs its name through AppLog under the tag, which traces the fragment's lifecycle in the log.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvetec.app.R;
import com.obvetec.scsdk.util.AppLog;

public class SetupGuideFragment extends Fragment {
	/**
	 * Tag that marks every log line written by this fragment.
	 */
	private final String tag = "HelpActivitySetupGuide";

	public SetupGuideFragment() {
		AppLog.logDebug(tag, "constructor");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLog.logDebug(tag, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.logDebug(tag, "onCreateView");
		
		// Inflated fresh on each onCreateView with attachToRoot false, so the fragment manager
		// adds the view to the container.
		View rootView = inflater.inflate(R.layout.fragment_help_activity_setup_guide, container, false);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		AppLog.logDebug(tag, "onAttach");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		AppLog.logDebug(tag, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		AppLog.logDebug(tag, "onStop");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		AppLog.logDebug(tag, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		AppLog.logDebug(tag, "onDetach");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AppLog.logDebug(tag, "onDestroy");
	}
}
