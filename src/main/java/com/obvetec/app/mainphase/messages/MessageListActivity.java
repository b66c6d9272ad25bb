/*
 * Shows the signed-in account's time-log messages from the gateway in a list that can be
 * refreshed, paged and filtered locally. onCreate builds the action bar and the search bar,
 * requests the first 20 logs, sets up the list and zeroes the two stored unread counters. Pages
 * come from loadLogsFromServer, whose callback appends entries to the TimelineAdapter and advances
 * loadedCount. The total that onWarning reports decides, in onMoreAsked, whether another page is
 * fetched. While searchMode is on, refresh and load-more only redraw the adapter.
 */
package com.obvetec.app.mainphase.messages;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.TimelineAdapter;
import app.manager.ResultCallback;
import app.manager.TimeLogManager;
import app.timelog.TimeLog;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.obvetec.app.R;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;

/**
 * 此Activity用來實現消息傳遞。
 */

public class MessageListActivity extends ScBaseActivityWithPopupAcb implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

	TimeLogManager messageManager;
	ArrayList<TimeLog> messages;
	LinearLayout queryLayout;
	EditText queryText;
	Button queryButton;


    private SuperRecyclerView messageListView;
    private RecyclerView.Adapter messageAdapter;
    private RecyclerView.LayoutManager layoutManager;

	/**
	 * loadedCount is the offset for the next page, and when it is zero the next result starts a
	 * fresh list; totalCount is the server total and stays 0 until onWarning reports it.
	 */
	int loadedCount = 0;
    int totalCount = 0;

	/**
	 * Set while the query bar is visible; the action bar's right button toggles it.
	 */
	boolean searchMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initActionBar();
		onNext2();

		messageManager = TimeLogManager.getInstance(this);

		// This request's callback fills messageAdapter, which initMessageListView creates two
		// lines later, so the result is expected to arrive after onCreate returns.
		loadLogsFromServer(0, 20);

		initMessageListView();

		// The first key is the one SmartCareService writes from unread time-log counts; opening
		// the list resets both counters to zero.
		PreferencesHelper.putIntPref(this, "pref_unread_timelog_number", 0);
		PreferencesHelper.putIntPref(this, "pref_unread_notification_number", 0);
	}

	private void onNext2() {
		// 從XML檔初始化介面控件
		queryLayout = (LinearLayout) findViewById(R.id.llMessageQuery);
		queryText = (EditText) findViewById(R.id.etMessageQueryText);
		queryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either a hardware Enter key-down or the keyboard's search action runs the
				// filter; returning true consumes the event, and anything else falls through to
				// default handling.
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}

				return false;
			}
		});

		queryButton = (Button) findViewById(R.id.MessageQuery);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
	}

	private void initMessageListView() {
		AppLog.logDebug("MessageListActivity", "initMessageRecycleListView");
		messageListView = (SuperRecyclerView) findViewById(R.id.message_list_view);
		layoutManager = new LinearLayoutManager(this);
		messageListView.setLayoutManager(layoutManager);

		messages = new ArrayList<TimeLog>();
		messageAdapter = new TimelineAdapter(messages, MessageListActivity.this);
		messageListView.setAdapter(messageAdapter);

		messageListView.setRefreshListener(this);
		messageListView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
		// Registers this activity for load-more requests, with 8 passed as the library's item
		// threshold for asking.
		messageListView.setupMoreListener(this, 8);

	}

	@Override
	public void onRefresh() {
		AppLog.logDebug("MessageListActivity", "onRefresh");

		// While filtering, a pull only redraws the filtered rows and fetches nothing.
		if (searchMode) {
			AppLog.logDebug("MessageListActivity", "onRefresh return mSearchMode=" + searchMode);
			messageAdapter.notifyDataSetChanged();
			return;
		}
		// Resetting both counters makes the next success clear the adapter before it adds the new
		// first page.
		loadedCount = 0;
        totalCount = 0;
		loadLogsFromServer(0, 20);
	}

	@Override
	public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

		if (searchMode) {
			AppLog.logDebug("MessageListActivity", "onMoreAsked return mSearchMode=" + searchMode);
			messageAdapter.notifyDataSetChanged();
			return;
		}

		AppLog.logDebug("MessageListActivity", "onMoreAsked numberOfItems=" + numberOfItems);
		AppLog.logDebug("MessageListActivity", "onMoreAsked numberBeforeMore=" + numberBeforeMore);
		AppLog.logDebug("MessageListActivity", "onMoreAsked currentItemPos=" + currentItemPos);
		AppLog.logDebug("MessageListActivity", "onMoreAsked mLoadTimeLogNum=" + loadedCount);
		AppLog.logDebug("MessageListActivity", "onMoreAsked mTimeLogsTotalNumbers=" + totalCount);

		// A new page is requested only while the shown item count is below the server total. For
		// example, with a total of 45 and 20 shown, offset 20 is fetched, while with 45 shown the
		// list only redraws. If no total was ever reported, totalCount stays 0 and no further
		// pages load.
		if(numberOfItems < totalCount)
			loadLogsFromServer(loadedCount, 20);
		else
            messageAdapter.notifyDataSetChanged();
	}

	private void loadLogsFromServer(int start, int number) {
		AppLog.logDebug("MessageListActivity", "getAllLogsFromServer start=" + start + ",number=" + number);
		messageManager.getGatewayTimeLogs(start, number, Utils.getUserAccount(this),
				new ResultCallback<ArrayList<TimeLog>>() {

					@Override
					public void onSuccess(ArrayList<TimeLog> list) {
						// An offset of zero marks a refresh or first load, so old entries are
						// dropped before this page is appended.
						if (loadedCount == 0) {
							((TimelineAdapter)messageAdapter).clearEntries();
						}
						int msgNumber = list.size();
						AppLog.logDebug("MessageListActivity", "getAllLogsFromServer onSuccess timeLogs.size()=" + msgNumber);

						messages = list;
						// An empty page leaves loadedCount unchanged, so the next request reuses
						// the same offset.
						if (msgNumber > 0) {
							TimeLog[] logsArray = new TimeLog[list.size()];
							((TimelineAdapter)messageAdapter).addAll(list.toArray(logsArray));
							loadedCount += msgNumber;
							AppLog.logDebug("MessageListActivity",
									"getAllLogsFromServer onSuccess mLoadTimeLogNum=" + loadedCount);
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// A failed first load or refresh still empties the list rather than
						// keeping earlier entries.
						if (loadedCount == 0) {
							((TimelineAdapter)messageAdapter).clearEntries();
						}

						AppLog.logDebug("MessageListActivity",
								"onClickGetAllLogsButton errorCode=" + errorCode + ",errorMsg=" + errorMsg);
					}

					@Override
					public void onWarning(int total, String errorMsg) {
						super.onWarning(total, errorMsg);
						totalCount = total;
						AppLog.logDebug("MessageListActivity",
								"getAllLogsFromServer onProcess mTimeLogsTotalNumbers=" + totalCount);
					}
				});
	}

	/**
	 * Filtering runs inside the adapter on entries already loaded; no server request is made.
	 */
	private void doSearch() {
		if (queryText != null) {
			String filterText = queryText.getText().toString();
			AppLog.logInfo("MessageListActivity", "[jordan] doSearch filterText=" + filterText);
			if (messageAdapter != null)
				((TimelineAdapter)messageAdapter).filter(filterText);
		}
	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		LayoutInflater inflate = getLayoutInflater();
		View customActionBarView = inflate.inflate(R.layout.actionbar_message, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		TextView title = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
		title.setText(R.string.message);
		actionBar.setCustomView(customActionBarView, lp);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.getCustomView().findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageListActivity.this.finish();
			}
		});

		actionBar.getCustomView().findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Showing the bar enters search mode; hiding it leaves search mode and calls
				// showAll to restore the unfiltered entries.
				if (queryLayout.getVisibility() == View.GONE) {
					queryLayout.setVisibility(View.VISIBLE);
					searchMode = true;
				} else {
					queryLayout.setVisibility(View.GONE);
					searchMode = false;
					((TimelineAdapter)messageAdapter).showAll();
				}
			}
		});
	}

}
