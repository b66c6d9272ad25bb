/*
 * Covers the Help screen, reached from main tab 3 and its help row. The feedback test is rejected
 * once for a one-character message, then sends a real one and waits for the cloud to record it for
 * this mobile. The upgrade test publishes a newer app version in the cloud, checks the new-app
 * badge and the upgrade screen's change log, then drives the queued download through Robolectric's
 * shadow DownloadManager. It goes from running, to a written file, to the completion broadcast,
 * and ends with the install intent the app starts.
 */
package com.obvetec.app.mainphase.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obvetec.app.R;
import com.obvetec.app.util.DownloadStatusReader;
import com.obvetec.app.util.PreferencesHelper;
import com.obvetec.app.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

public class HelpTest extends FromStartTest {

    /**
     * Every test starts here: tab 3, the help row, then a wait until HelpActivity is the current
     * screen.
     */
    private HelpActivity openHelp() {
        tab(3);
        click(main, R.id.rlMineHelp);
        return next(HelpActivity.class);
    }

    @Test
    public void feedbackReachesTheCloud() {
        HelpActivity help = openHelp();
        click(help, R.id.llUserFeedback);
        type(help, R.id.etFeedBackInfo, "x");
        type(help, R.id.etFeedBackEmail, "ann@home.example");
        click(help, R.id.btSendFeedBack);
        // The one-character message only brings the length warning, and the same screen is reused
        // for the second attempt.
        assertEquals(help.getString(R.string.FeedbackLengthLessThan6), warning(help));
        type(help, R.id.etFeedBackInfo, "The door sensor works well");
        click(help, R.id.btSendFeedBack);
        // Sending is asynchronous, so the test polls the cloud's feedback list for this mobile
        // until it holds an entry.
        session.waitFor(() -> !cloud.world.feedback(mobile).isEmpty());
        // The cloud keeps one string: the message, then " From: ", then the typed e-mail.
        assertEquals("The door sensor works well From: ann@home.example", cloud.world.feedback(mobile).get(0));
    }

    @Test
    public void aNewerAppVersionShowsTheUpgradeAndItsDownload() throws Exception {
        // one external storage, with the public directories under its root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The test waits for Utils.hasNewAppVersion before opening Help, so the badge asserted
        // below has a version to show.
        cloud.world.appVersion(3, "1.2", "https://apps.example/smartcare.apk", "Starts faster", 1);
        session.waitFor(() -> Utils.hasNewAppVersion(app));
        HelpActivity help = openHelp();
        assertEquals(View.VISIBLE, help.findViewById(R.id.bvMineNewApp).getVisibility());
        click(help, R.id.llAbout);
        click(help, R.id.btHelpUpgrade);
        UpgradeActivity upgrade = next(UpgradeActivity.class);
        assertEquals("Starts faster", text(upgrade, R.id.download_new_app_change_log));
        click(upgrade, R.id.download_button);
        // The upgrade screen stores its DownloadManager id in preferences under "downloadId", and
        // that id finds the shadow request.
        long id = PreferencesHelper.getLongPrefOrMinusOne(app, "downloadId");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("https://apps.example/smartcare.apk", request.getUri().toString());
        assertEquals(View.GONE, upgrade.findViewById(R.id.download_button).getVisibility());

        // the system's download service: progress, the file, completion
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // With 1024 of 2048 bytes the screen should show 1024 * 100 / 2048 = 50, which is "50%".
        request.setTotalSize(2048);
        request.setBytesSoFar(1024);
        // The screen learns of progress only through a change notification on
        // DownloadStatusReader's downloads URI, and idling the main looper delivers it.
        app.getContentResolver().notifyChange(DownloadStatusReader.MY_DOWNLOADS_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50%", text(upgrade, R.id.download_precent));
        assertEquals(View.GONE, upgrade.findViewById(R.id.download_button).getVisibility());
        // The shadow DownloadManager writes nothing, so the test creates the destination file
        // itself, with its directories, at the 2048 bytes reported.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[2048]);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the same id that was stored, so the app can match it to
        // its own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The started intent has the APK MIME type and points at the file written above.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
