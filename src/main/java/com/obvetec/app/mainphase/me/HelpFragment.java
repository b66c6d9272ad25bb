/*
 * Shows the help menu and forwards each row's click to the host activity through
 * HelpFragmentListener. onAttach requires the activity to implement that interface, and onDetach
 * clears it. onCreateView also sets a badge according to Utils.hasNewAppVersion. Most of the other
 * lifecycle methods only log their name through AppLog under the tag.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.obvetec.app.R;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

public class HelpFragment extends Fragment {
	/**
	 * Tag used for every AppLog line this fragment writes, so its lifecycle can be followed in the
	 * log.
	 */
	private final String tag = "HelpActivityFragment";
	
	public HelpFragment() {
		AppLog.logDebug(tag, "constructor");
	}

	Context context;
	
	HelpFragmentListener listener;
	
	/**
	 * Implemented by the host activity. Each method matches one row of the help layout; for
	 * example, the common problem row calls showCommonProblem.
	 */
	public interface HelpFragmentListener {
		public void showCommonProblem();

		public void showUserGuide();

		public void showUserFeedback();

		public void showAbout();
		
		public void showSecretProtocol();
	}
	
	BadgeView newAppBadge;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		AppLog.logDebug(tag, "onAttach");
		
		this.context = activity;
		
		// Casting here makes a host without the interface fail at attach time rather than on its
		// first click. The rethrown exception carries the activity's toString.
		try {
			listener = (HelpFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLog.logDebug(tag, "onCreate");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.logDebug(tag, "onCreateView");
		
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);		
		
		RelativeLayout llCommonProblem = (RelativeLayout) rootView.findViewById(R.id.llCommonProblem);
		// The click handlers dereference listener when they run, so they depend on it having been
		// set in onAttach and not yet cleared by onDetach.
		llCommonProblem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showCommonProblem();
			}
		});
		
		RelativeLayout llSetupGuide = (RelativeLayout) rootView.findViewById(R.id.llSetupGuide);
		llSetupGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showUserGuide();
			}
		});
		
		RelativeLayout llUserFeedback = (RelativeLayout) rootView.findViewById(R.id.llUserFeedback);
		llUserFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showUserFeedback();
			}
		});
		
		RelativeLayout llAbout = (RelativeLayout) rootView.findViewById(R.id.llAbout);
		llAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.showAbout();
			}
		});
		
		rootView.findViewById(R.id.llSecretProtocol).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.showSecretProtocol();				
			}
		});

		newAppBadge = (BadgeView) rootView.findViewById(R.id.bvMineNewApp);
		// Which of the badge's two calls runs depends only on Utils.hasNewAppVersion for the
		// attached context, checked each time the view is created.
		if (Utils.hasNewAppVersion(context)) {
			newAppBadge.a();
		} else {
			newAppBadge.b();
		}
		
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		AppLog.logDebug(tag, "onDetach");
		
		// Clearing the reference stops the fragment from holding on to the detached activity.
		listener = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		AppLog.logDebug(tag, "onPause");
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		AppLog.logDebug(tag, "onResume");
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
	public void onDestroy() {
		super.onDestroy();
		
		AppLog.logDebug(tag, "onDestroy");
	}
}
