/*
 * Shows a FAQ page in a WebView, inflating the layout once and caching it in rootView so that
 * later onCreateView calls return the same view. The custom WebViewClient keeps every link the
 * page follows inside this same WebView instead of handing it to another app.
 */
package com.obvetec.app.mainphase.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvetec.app.R;

public class FaqFragment extends Fragment {

	private WebView webView;
	
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view is recreated, returning the cached root view skips inflating the layout
		// again and reloading the page.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_help_activity_faq, container, false);
		setupWebView(rootView);
		return rootView;
	}

	private void setupWebView(View rootView) {
		webView = (WebView) rootView.findViewById(R.id.wvFaq);

		// JavaScript is enabled before the load, so any scripts on the FAQ page run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://api.faq-service.example:8980/faq");
		webView.setWebViewClient(new FaqWebViewClient());
	}

	private class FaqWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
