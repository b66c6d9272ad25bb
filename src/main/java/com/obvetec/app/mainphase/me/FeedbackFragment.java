/*
 * Collects an email address and feedback text, checks them when the send button is clicked, and
 * passes them to UserManager.sendFeedback. The host activity must be a HelpActivity. onAttach
 * stores it as context, and both the view setup and the callbacks cast it to show warnings, share
 * its focus listener and go back after a successful send. onAttach runs before onCreateView in the
 * fragment lifecycle, so context and userService are set by the time the view is built.
 */
package com.obvetec.app.mainphase.me;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.manager.ResultCallback;
import app.manager.UserManager;
import com.obvetec.app.R;
import com.obvetec.scsdk.util.Utils;

public class FeedbackFragment extends Fragment {

	UserManager userService;

	EditText emailInput;
	EditText feedbackInfoInput;
	Button sendButton;

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help_activity_feedback, container, false);
		((HelpActivity) context).showTopWarningBar(rootView);				

		feedbackInfoInput = (EditText) rootView.findViewById(R.id.etFeedBackInfo);
		feedbackInfoInput.setOnFocusChangeListener(((HelpActivity)context).focusChangeListener);

		emailInput = (EditText) rootView.findViewById(R.id.etFeedBackEmail);
		emailInput.setOnFocusChangeListener(((HelpActivity)context).focusChangeListener);

		sendButton = (Button) rootView.findViewById(R.id.btSendFeedBack);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				
				String email = emailInput.getText().toString();
				String feedbackInfo = feedbackInfoInput.getText().toString();

				// The checks run in this order: feedback length, empty email, then email format,
				// and only the first failing one shows a warning. For example, feedback "a" with
				// an empty email reports only the length warning.
				if (feedbackInfo.length() < 2) {
					((HelpActivity) context).showWarningText(R.string.FeedbackLengthLessThan6);
					return;
				}

				if(email.isEmpty()){
					((HelpActivity) context).showWarningText(R.string.email_cannot_empty);
					return;
				}
				
				if (!Utils.isValidEmail(email)) {
					((HelpActivity) context).showWarningText(R.string.warning_email_format_error);
					return;
				}

				// On success a toast is shown and the activity goes back. On error only a toast is
				// shown, so the typed text stays in place for another try.
				userService.sendFeedback(email, feedbackInfo, new ResultCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Toast.makeText(context, R.string.FeedbackSendOK, Toast.LENGTH_LONG).show();
						((HelpActivity) context).onBackPressed();
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						Toast.makeText(context, R.string.FeedbackSendError, Toast.LENGTH_LONG).show();
					}
				});
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		context = activity;

		// The manager is fetched with the activity as context on each attach and is used later by
		// the send button.
		userService = UserManager.getInstance(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
