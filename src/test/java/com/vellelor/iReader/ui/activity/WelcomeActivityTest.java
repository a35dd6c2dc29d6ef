/*
 * Robolectric tests of the welcome activity's start paths. They cover a first start with the
 * privacy dialog, first-install detection from the stored version code, agreeing and moving on to
 * the shelf with a guest account, and text files opened by another app, by file or content URI,
 * ending in the reader. start brings up the local server, resets the registration time, grants
 * permissions and builds the activity; agree clicks the dialog's last button and waits for the
 * init thread. OtherAppFiles is a minimal ContentProvider that serves one file as text/plain.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.identity.account.AccountRegister;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import privacy.PrivacyPolicy;
import server.WelcomePart;
import shelf.AccountInitHelper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The intent a home-screen launcher sends, so the welcome screen takes its normal start path.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * A depth-first walk that collects every Button regardless of visibility; a Button's own
     * children are not visited.
     */
    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void firstStartShowsThePrivacyDialog() {
        // No permissions are granted and no agreement is stored, so the first start stops at the
        // dialog.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(PrivacyPolicy.isAgreed());
        // The activity must not have moved on while the dialog waits.
        assertFalse(activity.jumpedToNext);
    }

    @Test
    public void aSecondStartIsNoFirstInstall() {
        // Pins the build's version code, since firstInstall is judged against the stored one.
        assertEquals(80002056, DeviceInfor.getAppVersionCode(RuntimeEnvironment.getApplication()));
        // an install that has not started yet (the shelf's settings outlive a test here)
        SPHelper.getInstance().setInt("iReader_version_code", 0);
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get().firstInstall);
        // The first build above stored the current code, so this second start in the same test is
        // not a first install.
        assertFalse(Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get().firstInstall);
    }

    private static WelcomeActivity start(Intent intent) {
        // The local server has to be up before the activity's requests go out.
        Pages.startServer();
        // a process starts without a registration of its own
        new AccountRegister().resetLastRegisterTime();
        // Both permissions are granted up front, so no permission request interrupts the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // One idle of the main looper runs the work the start posted, such as the privacy dialog,
        // before returning.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static WelcomeActivity agree() throws Exception {
        WelcomeActivity activity = start(launcher());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = new ArrayList<>();
        // Buttons come from the latest dialog, which is the privacy dialog on a first start.
        collectButtons(dialog.getWindow().getDecorView(), buttons);
        // The right-hand button agrees.
        buttons.get(buttons.size() - 1).performClick();
        // Agreeing starts the init thread; joining it for up to 20 s lets its work finish before
        // the looper runs what it posted.
        activity.initThread.join(20000);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void agreeingGoesOnToTheShelf() throws Exception {
        WelcomeActivity activity = agree();
        assertTrue(PrivacyPolicy.isAgreed());
        // The next started activity is the one the welcome screen opened after the agreement.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.jumpedToNext);
        // The device got a guest account, and the new user's red packet is asked for it
        until(() -> Account.getInstance().hasAccount());
        // A guest has an account but is not logged in.
        assertFalse(Account.getInstance().isLogin());
        // The local server records the user names it was asked about; the guest's name must appear
        // there.
        until(() -> WelcomePart.current().saw(Account.getInstance().getUserName()));
    }

    @Test
    public void aGuestsStartShowsTheShelfAndNoSignInPage() throws Exception {
        WelcomeActivity welcome = agree();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        until(() -> Account.getInstance().hasAccount());
        // The shelf is built from the welcome screen's own intent, as a real start would deliver
        // it.
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        // the guest's account is set up, with its first sync of the shelf
        until(() -> Account.getInstance().getUserName().equals(SPHelper.getInstance().getString(AccountInitHelper.KEY_ACCOUNT_INIT, "")));
        // One more second of looper time lets the shelf queue any page it starts before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Drains every activity the shelf started; none may be the login page.
        for (Intent started = shadowOf(shelf).getNextStartedActivity(); started != null; started = shadowOf(shelf).getNextStartedActivity()) {
            assertNotEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
        // The main tab fragment on top shows that no other page covers it.
        assertSame(shelf.mMainTabFragment, shelf.getCoverFragmentManager().getTopFragment());
    }

    @Test
    public void aTextFileThatAnotherAppOpensOpensInTheReader() throws Exception {
        // Agreeing up front skips the privacy dialog, so the file intent is handled at once.
        PrivacyPolicy.agree();
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "三体.txt");
        // A small UTF-8 text file with a chapter heading and a body.
        Files.write(book.toPath(), "第1章 风起\n正文。".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "text/plain");
        // The manifest's filters decide who takes a text/plain VIEW; the welcome screen must be
        // the first match.
        List<ResolveInfo> apps = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(WelcomeActivity.class.getName(), apps.get(0).activityInfo.name);

        // setClassName makes the intent explicit to the resolved activity, as the system would
        // deliver it.
        WelcomeActivity welcome = start(view.setClassName(RuntimeEnvironment.getApplication(), apps.get(0).activityInfo.name));
        welcome.initThread.join(20000);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The file's URI is passed on to the shelf unchanged.
        assertEquals(Uri.fromFile(book), next.getData());
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, next).setup().get();
        Intent reader = null;
        // Up to 50 rounds of 100 ms looper time, taking started activities and skipping any that
        // are not the reader.
        for (int i = 0; i < 50 && (reader == null || !Activity_BookBrowser_TXT.class.getName().equals(reader.getComponent().getClassName())); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            reader = shadowOf(shelf).getNextStartedActivity();
        }
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        // For a file URI the reader is given the file's own absolute path.
        assertEquals(book.getAbsolutePath(), reader.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    // Another app's provider that hands over one file by content://.
    public static class OtherAppFiles extends ContentProvider {
        /**
         * Static so the test can set the file before Robolectric creates the provider; every query
         * and openFile serves this one file.
         */
        static File sFile;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only DISPLAY_NAME is returned, whatever the projection asks for; it gives the
            // receiver the file's name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{sFile.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A read-only descriptor on the same file for any URI and mode.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aTextFileThatAnotherAppHandsOverByContentOpensInTheReader() throws Exception {
        PrivacyPolicy.agree();
        // The file is written to the cache dir, and its name is what the provider reports.
        OtherAppFiles.sFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "球状闪电.txt");
        Files.write(OtherAppFiles.sFile.toPath(), "第1章 雷\n正文。".getBytes("UTF-8"));
        // Registers the provider under the authority com.other.files, which the URI below uses.
        Robolectric.setupContentProvider(OtherAppFiles.class, "com.other.files");
        // The provider ignores the path, so any URI on this authority yields sFile.
        Uri uri = Uri.parse("content://com.other.files/shared/12");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");

        // setClass targets the welcome screen directly, without intent resolution.
        WelcomeActivity welcome = start(view.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        welcome.initThread.join(20000);
        ShadowLooper.idleMainLooper();
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        Intent reader = null;
        for (int i = 0; i < 50 && (reader == null || !Activity_BookBrowser_TXT.class.getName().equals(reader.getComponent().getClassName())); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            reader = shadowOf(shelf).getNextStartedActivity();
        }
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        // For a content URI the reader gets the path of a local copy, named from the provider's
        // DISPLAY_NAME and holding the same bytes.
        File copy = new File(reader.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
        assertEquals("球状闪电.txt", copy.getName());
        assertEquals("第1章 雷\n正文。", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }
}
