/*
 * Shows a web page in the found tab and lets the activity's back control walk that page's history.
 * The WebView is built once in onCreateView and kept with the cached root view. Its client keeps
 * link navigation inside the view and, after each page load, tells MainActivity whether going back
 * is possible. MainActivity reaches the history through handleBack and onSelected, and both cope
 * with a WebView that does not exist yet.
 */
package com.obvetec.app.mainphase;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvetec.app.R;

public class FoundFragment extends Fragment implements MainActivity.BackHandler, MainActivity.SelectionListener {
    private View rootView;
    private WebView webView;
    private MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != rootView) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_main3_found, null);
        initWebView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity; attaching it to any other activity throws
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    private void initWebView(View view) {
        // find views
        webView = (WebView) view.findViewById(R.id.wvFound);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("http://api.vendor.example:8980");
        webView.setWebViewClient(new FoundWebViewClient());
    }

    public boolean goBack() {
        // webView stays null until onCreateView runs. Returning false then, or when there is no
        // history, leaves the back press unhandled by this fragment.
        if (webView == null) {
            return false;
        }

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onSelected() {
        if (mainActivity != null) {
            // Visibility is recomputed each time the tab is shown, so the button is hidden before
            // the view exists or while the page has no history.
            mainActivity.setBackButtonVisible(webView != null && webView.canGoBack());
        }
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }

    private class FoundWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//设置在当前WebView中打开，不添加此句，将调用浏览器
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load refreshes the back button, so it appears once there is a page to
            // return to.
            if (mainActivity != null) {
                mainActivity.setBackButtonVisible(view != null && view.canGoBack());
            }
        }
    }
}
