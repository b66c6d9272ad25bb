/*
 * Shows one web page in a DetailWebView under a custom action bar whose only visible controls are
 * a back button and the title view. The URL comes from the launching intent's key_url extra, and
 * without it the activity finishes at once. Page load progress is forwarded to the view's
 * updateProgress.
 */
package com.obvetec.app.ui;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.widget.DetailWebView;
import com.obvetec.scsdk.util.AppLog;

public class WebViewActivity extends Activity {
	DetailWebView webView;

	String url;
	ImageButton backButton;
	TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		webView = (DetailWebView) this.findViewById(R.id.dw_web);

		initActionBar();
		
		if (getIntent() != null) {
			url = getIntent().getStringExtra("key_url");
		}

		// TextUtils.isEmpty covers both a missing extra (null) and an empty string; the return
		// stops WebView setup after finish.
		if (TextUtils.isEmpty(url)) {
			AppLog.logWarn("WebViewActivity", "缺少必要参数url.");
			finish();
			return;
		}

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Forwards each progress value, 0 to 100, so the view can draw its own progress.
				webView.updateProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}

		};
		webView.setWebChromeClient(webChromeClient);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.actionbar_main, null);

		LayoutParams layout = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		actionBar.setCustomView(view, layout);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		
		backButton = (ImageButton) view.findViewById(R.id.actionbar_left_webView_back);

		// Hides the shared bar's left, shop and message controls; shop and message use INVISIBLE,
		// so they still take their space.
		view.findViewById(R.id.actionbar_left).setVisibility(View.GONE);

		view.findViewById(R.id.shop_ll).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.flMessageIcon).setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, which by default finishes the activity; it does not
				// step back through the page history.
				onBackPressed();
			}
		});

		titleView = (TextView)view.findViewById(R.id.actionbar_title);
		titleView.setVisibility(View.VISIBLE);
	}
}
