/*
 * Downloads and installs a newer app package described by the version record from DbHelper. The
 * download button queues the package URL with the system DownloadManager into a fixed external
 * file and saves the returned id in preferences, so reopening the screen shows that download
 * again. Progress reaches the screen through updateProgress, which reads the download's sizes and
 * status and posts them to DownloadHandler; a ContentObserver active between onResume and onPause
 * and a completion receiver registered for the activity's lifetime both trigger it. When the
 * completion broadcast matches the saved id and the status is successful, installApk opens the
 * package installer on the downloaded file.
 */
package com.obvetec.app.mainphase.me;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScAppVersion;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.DownloadStatusReader;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.ScBaseActivity;
import com.obvetec.app.util.Utils;
import com.obvetec.scsdk.util.AppLog;

import java.io.File;
import java.text.DecimalFormat;

public class UpgradeActivity extends ScBaseActivity {
	private TextView tipView;
	private TextView changeLogView;
	private TextView sizeView;
	private TextView percentView;
	private Button downloadButton;
	private Button cancelButton;
	private ProgressBar progressBar;

	private DownloadStatusReader downloadUtil;
	private DownloadManager downloadManager;
	private DownloadProgressObserver observer;
	private DownloadCompleteReceiver receiver;

	/**
	 * These fields stay null or zero when DbHelper holds no version record, which makes the
	 * download button show the unknown-version toast.
	 */
	private String downloadUrl=null;
	private String checksum=null;
	private int versionPriority=0;
	private String versionNumber=null;
	private String versionName=null;
	private String changeLog=null;
	/**
	 * Id of the current DownloadManager job; setupDownloadListeners overwrites it with the value
	 * saved under the downloadId preference.
	 */
	private long downloadId = 0;
	private DownloadHandler handler;
	static final DecimalFormat sizeFormat = new DecimalFormat("0.##");

	/**
	 * Read from the Priority extra; a launch without that extra gets 16.
	 */
	private int requestPriority;// 16 hides the back button
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		Intent i = getIntent();
		requestPriority = i.getIntExtra("Priority",16);

		setupActionBar();
		loadVersionInfo();

		// The handler and downloadUtil must exist before setupDownloadListeners and the observer
		// below, since both call updateProgress and the observer passes handler to its superclass.
		handler = new DownloadHandler();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadUtil = new DownloadStatusReader(downloadManager);

		if (i != null) {
			Uri data = i.getData();
			if (data != null) {
				Toast.makeText(this, data.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		bindViews();
		setupDownloadListeners();
		
		observer = new DownloadProgressObserver();
		receiver = new DownloadCompleteReceiver();
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	private void loadVersionInfo(){
		ScAppVersion av = DbHelper.getAppVersion();
		if (av!=null){
			versionNumber = String.valueOf(av.getVersionNum());
			versionName = av.getVersionName();
			versionPriority = av.getPriority();
			downloadUrl = av.getUrl();
			checksum = av.getChecksum();
			changeLog = av.getChangeLog();
		}
	}
	
	protected void deleteOldApk(){
		// Points at the same folder and file name that download requests write to, so the previous
		// package is removed before a new request targets that name.
		String path = Environment.getExternalStoragePublicDirectory(
				"SmartCare2/upgrade").getPath();
		File filename = new File(path+ "/SmartCare2.apk");  
		if(filename.exists()){
			boolean ok = filename.delete();
			if(!ok){
				AppLog.logDebug("UpgradeActivity", "Del old SmartSuiteLatest.apk fail!");
			}else{
				AppLog.logDebug("UpgradeActivity", "Del old SmartSuiteLatest.apk OK");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Watching descendants of the downloads URI means each change to a download row triggers
		// updateProgress; the extra call refreshes the view for changes made while paused.
		getContentResolver().registerContentObserver(DownloadStatusReader.MY_DOWNLOADS_URI, true, observer);
	    updateProgress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(observer);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	private void bindViews(){
		downloadButton = (Button)findViewById(R.id.download_button);
		cancelButton = (Button)findViewById(R.id.download_cancel);
		progressBar = (ProgressBar)findViewById(R.id.download_progress);
		
		tipView = (TextView)findViewById(R.id.download_tip);
		changeLogView = (TextView)findViewById(R.id.download_new_app_change_log);
		changeLogView.setText(changeLog);
		String s = getString(R.string.tip1_download_file)+versionName +"\n\n" 
		           + getString(R.string.tip2_download_file) + Utils.getVersionName(this);
		tipView.setText(s);

		sizeView   = (TextView) findViewById(R.id.download_size);
		percentView   = (TextView) findViewById(R.id.download_precent);

	}

	private void setupDownloadListeners(){
		// Restore download view, if there is a download record
        downloadId = PreferencesHelper.getLongPrefOrMinusOne(this, "downloadId");
        updateProgress();
        
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal text null is rejected as well as a missing URL.
				if (downloadUrl == null || downloadUrl.equals("null")) {
					Toast.makeText(UpgradeActivity.this, R.string.VersionUnknow, Toast.LENGTH_SHORT).show();
					return;
				}
				File dir = Environment
						.getExternalStoragePublicDirectory("SmartCare2/upgrade");
				if (!dir.exists() || !dir.isDirectory()) {
					// The directory is created before the request so the destination folder
					// exists.
					dir.mkdirs();
				}
				deleteOldApk();

				DownloadManager.Request request;
				request = new DownloadManager.Request(Uri.parse(downloadUrl));
				request.setDestinationInExternalPublicDir("SmartCare2/upgrade", "SmartCare2.apk");
				request.setTitle(getString(R.string.download_notification_title));
				request.setDescription("SmartCare");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The job is hidden from the system downloads list, and its notification stays
				// visible after completion.
				request.setVisibleInDownloadsUi(false);
				request.setMimeType("application/com.example.download.file");
				try {
					downloadId = downloadManager.enqueue(request);
				} catch (Exception e) {
					// If enqueue throws, the URL is handed to any app that views it instead, and
					// no id is saved.
					if (Utils.DEBUG) AppLog.logDebug("UpgradeActivity", "xq onClick downloadButton Exception e="+e.getMessage());
					// Fall back to opening the URL when DownloadManager fails
					Uri uri = Uri.parse(downloadUrl);
					Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downloadIntent);
					return;
				}
				// Persisting the id lets a later visit find this download again.
				PreferencesHelper.putLongPref(UpgradeActivity.this, "downloadId", downloadId);
				updateProgress();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh that follows reads the job's new state and updates the buttons to
				// match.
				downloadManager.remove(downloadId);
				updateProgress();
			}
		});
	}

	public static boolean installApk(Context context, String filePath) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// Returns false without starting anything when the path is not an existing, non-empty
		// regular file.
		if ((file == null) || (file.length() <= 0) || !file.exists() || !file.isFile() ) {
            return false;
        }
        installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        // NEW_TASK allows the start from a receiver's context as well as from an activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
        return true;
	}

	public static boolean isDownloadingStatus(int status) {
		// Paused, running and pending all count as in progress; failed, successful or any other
		// value does not.
		return status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_RUNNING
				|| status == DownloadManager.STATUS_PENDING;
	}

	public void updateProgress() {
		// The array holds downloaded bytes, total bytes and status, in that order, as
		// DownloadHandler reads them from arg1, arg2 and obj.
		int[] progress = downloadUtil.getDownloadProgress(downloadId);
		handler.sendMessage(handler.obtainMessage(
				DownloadHandler.FLUSH_DOWNLOAD_PROGRESS_MESSAGE_FLAG,
				progress[0],
				progress[1], 
				Integer.valueOf(progress[2]))
				);
	}

	public static CharSequence formatSize(long size) {
		// Sizes use 1024-based units with up to two decimals: 1572864 gives 1.5M, 2048 gives 2K,
		// 512 gives 512B, and zero or less gives 0M.
		if (size <= 0) {
			return "0M";
		}
		if (size >= 1024 * 1024) {
			return new StringBuilder(16).append(sizeFormat.format((double)size / (1024 *1024))).append("M");
		}else if (size >= 1024) {
			return new StringBuilder(16).append(sizeFormat.format((double)size / (1024))).append("K");
		} else {
			return size + "B";
		}
	}

	/**
	 * get progress by currentSize and totalSize
	 * 
	 * @param currentSize
	 * @param totalSize
	 * @return
	 */
	public static String formatPercent(long currentSize, long totalSize) {
		int progress = 0;
		// Unknown or zero sizes give 0%, overshoot is capped at 100%, and other values truncate:
		// 512 of 1024 gives 50%, and 999 of 1000 gives 99%.
		if (currentSize > 0 && totalSize > 0) {
			if (currentSize > totalSize){
				progress = 100;
			}else
			  progress = (int) ((double) currentSize / totalSize * 100);
		}
		return new StringBuilder(16).append(progress).append("%").toString();
	}
	
	
	/**
	 * Constructed in onCreate, it runs on the thread that created the activity, so every UI update
	 * below happens there.
	 */
	private class DownloadHandler extends Handler {

		public static final int FLUSH_DOWNLOAD_PROGRESS_MESSAGE_FLAG = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case FLUSH_DOWNLOAD_PROGRESS_MESSAGE_FLAG:
				int status = (Integer) msg.obj;
				if (isDownloadingStatus(status)) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(0);
					progressBar.setProgress(0);
					downloadButton.setVisibility(View.GONE);
					sizeView.setVisibility(View.VISIBLE);
					percentView.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					// A negative total means the size is not known yet, so the bar spins and
					// placeholder text is shown.
					if (msg.arg2 < 0) {
						progressBar.setIndeterminate(true);
						percentView.setText("0%");
						sizeView.setText("0M/0M");
					} else {
						progressBar.setIndeterminate(false);
						// Max is set before progress because ProgressBar clamps progress to the
						// current max, which was just set to 0.
						progressBar.setMax(msg.arg2);
						progressBar.setProgress(msg.arg1);
						percentView.setText(formatPercent(msg.arg1,msg.arg2));
						sizeView.setText(formatSize(msg.arg1)+"/"+formatSize(msg.arg2));
					}
				} else {
					progressBar.setVisibility(View.GONE);
					progressBar.setMax(0);
					progressBar.setProgress(0);
					downloadButton.setVisibility(View.VISIBLE);
					sizeView.setVisibility(View.GONE);
					percentView.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					// Both a finished download and any other non-running status show the normal
					// download label; only failure gets its own text.
					if (status == DownloadManager.STATUS_FAILED)
						downloadButton.setText(getString(R.string.app_status_download_fail));
					else if (status == DownloadManager.STATUS_SUCCESSFUL)
						downloadButton.setText(getString(R.string.app_status_download));
					else
						downloadButton.setText(getString(R.string.app_status_download));
				}
				break;
			}
		}
	}

	class DownloadProgressObserver extends ContentObserver {

		public DownloadProgressObserver() {
			// Delivering changes through handler puts onChange on the same thread as
			// DownloadHandler.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateProgress();
		}
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads are ignored.
			if (completeDownloadId == downloadId) {
				// Re-running setupDownloadListeners reloads the saved id and re-attaches the
				// button listeners before the status is read.
				setupDownloadListeners();
				updateProgress();
			
				int status = downloadUtil.getDownloadStatus(downloadId);
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					{
						// The path joins the external storage root with the same folder and file
						// name used by the download request.
						installApk(
								context,
								new StringBuilder(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath())
										.append(File.separator)
										.append("SmartCare2/upgrade")
										.append(File.separator)
										.append("SmartCare2.apk").toString()
								);
					}
				}
			}
		}
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_mine_help, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		TextView titleText = (TextView) v.findViewById(R.id.actionbar_title);
		titleText.setText(R.string.upgrade_activity_title);
		actionBar.setCustomView(v, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		View lLeft = actionBar.getCustomView().findViewById(R.id.actionbar_left);
		lLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the default priority removes the back control; AboutFragment's priority 1 keeps it.
		if (requestPriority==16) actionBar.getCustomView().findViewById(R.id.actionbar_left).setVisibility(View.GONE);

	}
}
