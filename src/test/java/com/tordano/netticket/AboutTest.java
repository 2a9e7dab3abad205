/*
 * Tests of the about screen, reached from the account screen after a direct server login. They
 * cover the version display, the update check when a newer version exists, when offline and when
 * no update is needed, the chmodPath helper, and the terms and contact pages. The test that
 * publishes version 1 puts version 2 back in a finally block, because the other tests here expect
 * the newer package.
 */
package com.tordano.netticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.tordano.netticket.activity.ContactActivity;
import com.tordano.netticket.activity.MyAccountActivity;
import com.tordano.netticket.activity.OursActivity;
import com.tordano.netticket.activity.TermActivity;
import com.tordano.netticket.utils.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AboutTest extends AppTestBase {

    /**
     * Stores a token before it opens the account screen, then clicks the about entry and sets up
     * the screen that the click starts.
     */
    private static OursActivity openAbout() throws Exception {
        logIn("sampleuser", "sample123");
        MyAccountActivity account = start(MyAccountActivity.class, null);
        click(account, R.id.rl_ours);
        return next(account, OursActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerOne() throws Exception {
        OursActivity about = openAbout();
        assertEquals("版本号:1.0.1", text(about, R.id.tv_version));
        // Storage is marked as mounted before the update click, so the download step sees mounted
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        click(about, R.id.rl_update);
        // The version answer comes from the server later, so the dialog is waited for instead of
        // read right after the click.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本,请升级APP至版本netticket-1.0.2.apk", shadowOf(dialog).getTitle());
        assertEquals("修复已知问题,优化购票流程", shadowOf(dialog).getMessage());
        // Accepting the dialog queues a download whose id is saved through AppUtils. The test
        // waits until that id is no longer -1, then reads the request's URI through the
        // DownloadManager shadow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil(() -> AppUtils.getDownloadId(about) != -1);
        long id = AppUtils.getDownloadId(about);
        assertEquals("http://api.transit.example/api/app/update", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
    }

    @Test
    public void anUpdateCheckOfflineEndsItsLoading() throws Exception {
        OursActivity about = openAbout();
        ConnectivityManager connectivity = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline. The check then refuses
        // during the click itself, which is why the toast is read without waiting and the loading
        // dialog must already be dismissed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(about, R.id.rl_update);
        assertEquals("网络连接不可用,请打开WiFi或者移动数据网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFileGivenRightsStaysClosedToOtherWriters() throws Exception {
        // Checks that chmodPath leaves a file readable by others but not writable by them; this
        // relies on POSIX file attributes on the machine that runs the test.
        File file = File.createTempFile("update", ".apk");
        AppUtils.chmodPath(file.getPath());
        Set<PosixFilePermission> rights = Files.getPosixFilePermissions(file.toPath());
        assertTrue(rights.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(rights.contains(PosixFilePermission.OTHERS_WRITE));
        file.delete();
    }

    @Test
    public void aboutSaysNoUpdateIsNeededAndOpensTermsAndContact() throws Exception {
        OursActivity about = openAbout();
        // Publishing version 1, the same version the screen shows, makes the check answer that no
        // update is needed.
        server.publishVersion(1, "netticket-1.0.1.apk", "当前版本");
        try {
            click(about, R.id.rl_update);
            waitForToast("已是最新版本,无需更新");
        } finally {
            server.publishVersion(2, "netticket-1.0.2.apk", "修复已知问题,优化购票流程");
        }

        click(about, R.id.rl_terms);
        TermActivity terms = next(about, TermActivity.class);
        click(terms, R.id.bt_back);
        // Back on each sub-page must finish it, which returns the user to the about screen.
        assertTrue(terms.isFinishing());
        click(about, R.id.rl_contact);
        ContactActivity contact = next(about, ContactActivity.class);
        click(contact, R.id.bt_back);
        assertTrue(contact.isFinishing());
    }
}
