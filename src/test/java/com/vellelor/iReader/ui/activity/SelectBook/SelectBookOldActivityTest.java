/*
 * Robolectric tests of the first-start reading-preference picker. Choosing a category finishes the
 * picker and stores Device.APP_UPDATE_VERSION in the version setting; leaving the picker early
 * sends no install-link request; and a full run goes from an empty shelf through a pick to reading
 * the served books. The picker's buttons appear only after a wait, so each test polls with short
 * sleeps and main-looper idling, gathering visible Buttons from the decor view with collect. An
 * empty version setting is what brings the picker up from the shelf.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.MiitHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.Pages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.misc.BookShelf;
import server.LocalServer;
import server.ReaderPart;
import server.ShelfPart;
import server.WelcomePart;

@RunWith(RobolectricTestRunner.class)
public class SelectBookOldActivityTest {

    @Test
    public void aChosenCategoryClosesThePicker() throws Exception {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "reader3", "1", "reader3", null, null, null);
        // Clearing the stored version sets up the state that the final assertion checks the picker
        // leaves behind.
        SPHelper.getInstance().setString("iReader_version", "");
        ActivityController<SelectBookOldActivity> controller = Robolectric.buildActivity(SelectBookOldActivity.class).setup();
        SelectBookOldActivity activity = controller.get();
        // With no device id yet, the install-link request waits up to 3 s for one.
        List<Button> buttons = new ArrayList<>();
        // Up to 3000 rounds of a 10 ms sleep plus 100 ms of looper time; the loop stops as soon as
        // any visible Button is found, which covers the 3 s wait.
        for (int i = 0; i < 3000 && buttons.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // collect only appends, so buttons stays empty until the category list is laid out and
            // shown.
            collect(activity.getWindow().getDecorView(), buttons);
        }

        // The boxes are the categories; the last button confirms.
        assertTrue(buttons.get(0) instanceof CheckBox);
        // Ticks the first category only; the last Button is taken as the confirm button.
        buttons.get(0).performClick();
        buttons.get(buttons.size() - 1).performClick();
        // The same bounded poll, now waiting for the activity to finish after confirming.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertTrue(activity.isFinishing());
        // Confirming stores the current update version under the key cleared at the start.
        assertEquals(Device.APP_UPDATE_VERSION, SPHelper.getInstance().getString("iReader_version", ""));
        // Ends the lifecycle so the activity is destroyed before the test returns.
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingThePickerWhileItWaitsForTheDeviceIdSendsNoInstallLinkRequest() throws Exception {
        Pages.startServer();
        // Counts requests to the install-link path; the handler answers code 0 with an empty body.
        AtomicInteger asked = new AtomicInteger();
        LocalServer.register(WelcomePart.DEEPLINK, request -> {
            asked.incrementAndGet();
            return LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject()));
        });
        try {
            SPHelper.getInstance().setString("iReader_version", "");
            // Sets the two static device-id fields that the request's wait depends on.
            ReflectionHelpers.setStaticField(MiitHelper.class, "sErrCode", -1);
            ReflectionHelpers.setStaticField(OAIDHelper.class, "oaid", "");
            // With no device id yet, the install-link request waits up to 3 s; the picker is left before.
            Robolectric.buildActivity(SelectBookOldActivity.class).setup().pause().stop().destroy();
            // 20 rounds of a 50 ms sleep and 500 ms of looper time give 10 s of main-thread time,
            // well past the 3 s wait.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            }

            // The count must still be 0 after that time.
            assertEquals(0, asked.get());
        } finally {
            // reset in finally removes the counting handler even when the assertion fails, so it
            // does not serve later tests.
            LocalServer.reset();
        }
    }

    @Test
    public void aFirstStartPickOfMaleIsKeptAndPutsTheStoresMaleBooksOnTheShelfWhereEachOpensItsFirstChapter() throws Exception {
        Pages.startServer();
        // The reader part serves chapter text for two books; the shelf part lists three, two
        // tagged 男生 and one 女生, so picking 男生 should bring exactly 3501 and 3502.
        ReaderPart.current().addBook(3501, "雪中悍刀行", "烽火戏诸侯", 0, "第1章 北凉\n北凉正文");
        ReaderPart.current().addBook(3502, "庆余年", "猫腻", 0, "第1章 范闲\n范闲正文");
        ShelfPart.current().addBook(3501, "雪中悍刀行", "烽火戏诸侯");
        ShelfPart.current().addBook(3502, "庆余年", "猫腻");
        ShelfPart.current().addBook(3503, "甄嬛传", "流潋紫");
        ShelfPart.current().setCategory(3501, "男生");
        ShelfPart.current().setCategory(3502, "男生");
        ShelfPart.current().setCategory(3503, "女生");
        // a new device: what the welcome screen's thread does at a start, no books, no pick yet
        APP.initOnThread();
        // Deleting every stored book empties the shelf, and notifyShelfChanged passes the change
        // on to the shelf model.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        BookShelf.getInstance().notifyShelfChanged();
        // With the version cleared, the shelf starts the picker.
        SPHelper.getInstance().setString("iReader_version", "");
        ActivityController<ActivityBookShelf> controller = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ShadowLooper.idleMainLooper();
        ActivityBookShelf activity = controller.get();
        Intent picking = shadowOf(activity).getNextStartedActivity();
        // The shelf may start other activities first; the loop takes started intents until the
        // picker's comes up.
        while (!SelectBookOldActivity.class.getName().equals(picking.getComponent().getClassName())) {
            picking = shadowOf(activity).getNextStartedActivity();
        }
        // The shelf is paused while the picker, built from the captured intent, is in front.
        controller.pause();
        SelectBookOldActivity picker = Robolectric.buildActivity(SelectBookOldActivity.class, picking).setup().get();
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < 3000 && buttons.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            collect(picker.getWindow().getDecorView(), buttons);
        }

        // 男生, then OK
        assertEquals("男生", buttons.get(0).getText().toString());
        buttons.get(0).performClick();
        buttons.get(buttons.size() - 1).performClick();
        // The condition idles the looper itself, so each check also moves the picker's work
        // forward.
        Pages.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return picker.isFinishing();
        });
        // Resuming the shelf after the picker has finished lets it act on the pick.
        controller.resume();
        // the pick ends on the store, which asks the server and does not ask for the preference again
        Pages.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return PluginRely.getSPBoolean("sp_key_user_has_set_preference", false);
        });
        // No shown dialog may carry the preference prompt, since the pick is already stored.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(Pages.findText(shown.getWindow().getDecorView(), "选择你的阅读偏好"));
        }
        // the shelf's tab shows the picked books
        ShadowLooper.idleMainLooper(MainTabFragment.TIME_LIMIT_TAB_CLICK, TimeUnit.MILLISECONDS);
        // Idling past the tab-click limit and resetting the last click time keep the tap below
        // from being dropped as too quick.
        Util.resetLastClickTime();
        activity.mMainTabFrameLayout.getTabAt(0).performClick();
        // After tab 0 is clicked the current fragment must be the shelf; otherwise the cast
        // throws.
        BookShelfFragment shelf = (BookShelfFragment) activity.mMainTabFragment.getCurrentItemFragment();
        Pages.until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Waits for two shelf items and for the empty-shelf hint to be hidden.
            return shelf.shelfAdapter.getCount() == 2 && !Pages.findText(shelf.dragContainer, "书架空空的，快去书城挑书吧").isShown();
        });
        // The database holds only the two 男生 books; 3503, tagged 女生, was not added.
        assertNotNull(DBAdapter.getInstance().queryBookID(3501));
        assertNotNull(DBAdapter.getInstance().queryBookID(3502));
        assertNull(DBAdapter.getInstance().queryBookID(3503));

        // a tap on each opens the reader at its first chapter, which the server serves
        for (int i = 0; i < 2; i++) {
            // The shown code does not rely on the cover order in the grid, so each cover's
            // expected text is picked by its book id.
            BookImageView cover = (BookImageView) shelf.gridShelf.getChildAt(i);
            String first = cover.getBookItem(0).bookId == 3501 ? "北凉正文" : "范闲正文";
            // Reset before each tap so the second tap is not taken for a repeated click.
            Util.resetLastClickTime();
            // Calls the shelf's listener directly with position 0 and the cover view instead of
            // clicking the grid.
            shelf.itemClickListener.onItemClick(0, cover);
            Pages.until(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return shadowOf(activity).peekNextStartedActivity() != null;
            });
            // The reader is built from the intent the shelf started, so it opens the tapped book.
            ActivityController<Activity_BookBrowser_TXT> reading = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            BookBrowserFragment reader = (BookBrowserFragment) reading.get().getCoverFragmentManager().getTopFragment();
            // The reader's MainView text must contain the first chapter's body served for that id.
            Pages.until(() -> String.valueOf(Pages.find(reader.bookView, MainView.class).mTextView.getText()).contains(first));
            // The reader is destroyed before the next tap.
            reading.pause().stop().destroy();
        }
    }

    /**
     * A depth-first walk that keeps only Buttons currently shown; CheckBox is a Button subclass,
     * so the category boxes are collected too, and a Button's own children are not visited.
     */
    private static void collect(View view, List<Button> into) {
        if (view instanceof Button && view.isShown()) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
