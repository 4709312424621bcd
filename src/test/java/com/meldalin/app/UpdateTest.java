/*
 * Robolectric tests of the version update dialog shown after start and of leaving the main screen
 * by back key. startOffering sets the server's latest and minimum versions, runs StartActivity
 * until the cached config carries that version and the expected needUpdate, then opens the
 * MainActivity it started. The dialog lives in the static DialogUtil.mVersionUpdateDialog, which
 * the helper clears first and restoreVersion clears afterwards together with the server and the
 * cached config. The back test replaces the JVM's SecurityManager for one press, so the exit call
 * becomes an exception.
 */
package com.meldalin.app;

import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.ActivityShowDialog;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.StartActivity;
import com.meldalin.app.utils.DialogUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app update offered at the start, and leaving by the back key. */
public class UpdateTest extends AppTest {

    /** Other tests' main screens must not meet an update: the server and the cached config offer none again. */
    @After
    public void restoreVersion() {
        server.setLatestVersion("1.0.0", "1.0.0");
        new ConfigImpl().getConfigDataFromServer("");
        // The reloaded config must no longer ask for an update before the dialog is cleared.
        idleUntil(() -> !CacheManager.getInstance().getAppConfigData().getVersionConfig().needUpdate());
        if (DialogUtil.mVersionUpdateDialog != null) {
            DialogUtil.mVersionUpdateDialog.dismiss();
            DialogUtil.mVersionUpdateDialog = null;
        }
    }

    /** Starts the app with the server offering latest; the config answer must say needUpdate as given. */
    private static MainActivity startOffering(String latest, String minSupported, boolean needUpdate) {
        server.setLatestVersion(latest, minSupported);
        // Cleared so any dialog found afterwards comes from this start.
        DialogUtil.mVersionUpdateDialog = null;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both the version and needUpdate are checked, so a config cached by an earlier start is
        // not taken for this one.
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null
                && CacheManager.getInstance().getAppConfigData().getVersionConfig().needUpdate() == needUpdate
                && latest.equals(CacheManager.getInstance().getAppConfigData().getVersionConfig().getVersion()));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void updateDownloadsWithProgressAndOffersNoInstallForUnsignedArchive() {
        // The minimum stays at 1.0.0, so the update is optional and its negative button visible.
        MainActivity main = startOffering("1.1.0", "1.0.0", true);
        MaterialDialog update = DialogUtil.mVersionUpdateDialog;
        assertTrue(update.isShowing());
        assertEquals(View.VISIBLE, update.getActionButton(DialogAction.NEGATIVE).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) ;   // nothing started so far counts

        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "file.apk");
        // Deleting the file first makes its size below prove a new download.
        apk.delete();
        click(update.getActionButton(DialogAction.POSITIVE));
        // The positive click replaces the offer with a progress dialog.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        assertEquals("已下载100%", progress.getContentView().getText().toString());
        // More than 256 KiB, 262144 bytes, must have arrived.
        assertTrue(apk.length() > 256 * 1024);
        // No installer was started for the downloaded archive.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndNoUpdateShowsNoDialog() {
        startOffering("2.0.0", "1.5.0", true);
        MaterialDialog update = DialogUtil.mVersionUpdateDialog;
        // A minimum of 1.5.0 makes the update forced, so no negative button is shown.
        assertEquals(View.GONE, update.getActionButton(DialogAction.NEGATIVE).getVisibility());
        // Back on the dialog must not close it.
        update.onBackPressed();
        // the activities come meanwhile but give way to the update
        idleFor(500);
        assertTrue(update.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ActivityShowDialog));
        // Closed by hand, since back cannot close it.
        update.dismiss();

        // Equal versions give needUpdate false, and no dialog is set.
        startOffering("1.0.0", "1.0.0", false);
        assertNull(DialogUtil.mVersionUpdateDialog);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);   // the app reads the wall clock
        // The toast is reset so the next assertion sees the second press's toast.
        ShadowToast.reset();
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2.1 seconds the second press counts as a first press again and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the leaving press ends with System.exit(0), which here would end the test JVM: a
        // security manager turns it into an exception for this press only
        SecurityManager before = System.getSecurityManager();
        // Every other permission check passes, so only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main);
            fail("did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored whatever the press did.
            System.setSecurityManager(before);
        }
        // Before exiting, the app started the home screen and killed its own process, which
        // Robolectric's ShadowProcess records.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void pressBack(MainActivity main) {
        // Only ACTION_DOWN is sent.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
