/*
 * Robolectric tests that open a local book in Activity_BookBrowser_TXT and drive the reading
 * fragment the way a user would. Taps and long presses go to bookView, menu items are found by
 * their MenuItem id, message codes are handed straight to handleMessage, and windows are looked up
 * in mControl by id. Before each test a three-chapter UTF-8 text is written, inserted into the
 * shelf database and opened; the activity's top cover fragment is kept as reader. Results are read
 * from the visible page text, layoutCore's position, ConfigMgr's read config, the database and
 * Robolectric shadows. Almost every step is followed by settle, which runs posted main-looper work
 * before the next assertion.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Tts.TTSService;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.analytics.SensorsTracker;
import app.misc.BookShelf;
import app.readtime.ReadTimeDataSource;
import bookmark.BookmarkView;
import digest.FileDigest;
import d9.NoteListTab;
import privacy.PrivacyPolicy;
import y3.FontManager;

@RunWith(RobolectricTestRunner.class)
public class BookBrowserFragmentTest {

    /**
     * Absolute path of the book written in setUp; the shelf row, the intents and the database
     * queries all use it as the key.
     */
    private String path;
    /**
     * Controller of the current reader activity; openFromShelf replaces it, so the lifecycle calls
     * made after that reach the reader opened from the shelf.
     */
    private ActivityController<Activity_BookBrowser_TXT> controller;
    /**
     * The fragment under test, taken from the activity's cover fragment manager; openFromShelf
     * replaces it as well.
     */
    private BookBrowserFragment reader;

    @Before
    public void openABookOfTheShelf() throws Exception {
        // Storage is marked mounted first, so any check of the external storage state during
        // opening sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StringBuilder text = new StringBuilder();
        // Three chapters, each a heading line 第N章 风起 followed by one line of 400 sentences
        // 第N章正文i。. This makes each chapter longer than one page, and every sentence occurs exactly
        // once, e.g. 第1章正文3。.
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 风起\n");
            for (int i = 0; i < 400; i++) {
                text.append("第").append(chapter).append("章正文").append(i).append("。");
            }
            text.append('\n');
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "三体.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        path = file.getAbsolutePath();
        BookItem book = new BookItem(path);
        book.mName = "三体";
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        // The shelf row is inserted before opening, because later tests read the reading place,
        // bookmarks and notes back from the database by this path.
        assertTrue(DBAdapter.getInstance().insertBook(book) >= 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, path);
        controller = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        // The fragment exists only once setup() has run the activity through resume.
        reader = (BookBrowserFragment) controller.get().getCoverFragmentManager().getTopFragment();
        assertNotNull(reader);
        // Lets the book finish opening and laying out its first page before any test reads the
        // text.
        settle();
    }

    @Test
    public void theBookOpensAtItsFirstPage() {
        assertTrue(reader.layoutCore.isBookOpened());
        assertTrue(pageText().startsWith("第1章 风起"));
        assertTrue(pageText().contains("第1章正文0。"));
    }

    @Test
    public void aPageTurnShowsTheNextPage() {
        String first = pageText();
        // With arg1 0 this message is expected to move to page index 1, still within chapter 1.
        send(200301, 0);

        assertEquals(1, reader.layoutCore.getPageIndexCur());
        assertNotEquals(first, pageText());
        assertTrue(pageText().contains("第1章正文"));
    }

    @Test
    public void aChapterJumpShowsThatChapter() {
        // With arg1 3 the reader lands on chapter index 2, the third chapter: arg1 counts chapters
        // from 1, while getChapIndexCur counts from 0.
        send(920039, 3);

        assertEquals(2, reader.layoutCore.getChapIndexCur());
        assertTrue(pageText().startsWith("第3章 风起"));
    }

    @Test
    public void aBookmarkIsKeptInTheShelfDatabase() {
        // Queried before the click to get the row id that bookmarks are stored under.
        BookItem book = DBAdapter.getInstance().queryBook(path);
        openTheMenu();
        Pages.findText(reader.readMenuBar, "书签").performClick();
        settle();

        assertEquals(1, DBAdapter.getInstance().queryBookMarksA(book.mID).size());
        assertTrue(ShadowToast.showedToast(reader.getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_success)));

        // The catalogue lists the three chapters, then the bookmark.
        if (!reader.mControl.isShowing(WindowControl.ID_MENU)) {
            // Reopened only if the bookmark click closed the menu, so the tap does not act on an
            // already open menu.
            openTheMenu();
        }
        // Menu item 5 opens the catalogue window that is fetched below by BookmarkView.WINDOW_ID.
        findMenuItem(reader.readMenuBar, 5).performClick();
        settle();
        ListView list = ((WindowUIChapList) reader.mControl.getWindow(BookmarkView.WINDOW_ID)).mListView;
        assertEquals(4, list.getAdapter().getCount());
        // Row 3, after the three chapters, is the bookmark; its text must be the start of the page
        // it was set on, which is still shown.
        assertTrue(pageText().startsWith(String.valueOf(list.getAdapter().getItem(3))));
    }

    @Test
    public void aBiggerFontInTheMenuSettingsLeavesLessTextOnThePage() {
        String before = pageText();
        openTheMenu();
        // Item 1 opens the settings panel that holds font_size_add.
        findMenuItem(reader.readMenuBar, 1).performClick();
        settle();
        // Six steps up, enough to push text off the end of the first page.
        for (int i = 0; i < 6; i++) {
            reader.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.font_size_add).performClick();
            settle();
        }

        String after = pageText();
        assertTrue(after.length() < before.length());
        // The page still starts at the same place, so the shorter new text must be a prefix of the
        // old one.
        assertTrue(before.startsWith(after));
    }

    @Test
    public void theMenuNightItemSwitchesTheReaderToNight() {
        assertFalse(ConfigMgr.getInstance().getReadConfig().isNightMode());
        openTheMenu();
        // Item 14 turns night mode on from the default off state asserted above.
        findMenuItem(reader.readMenuBar, 14).performClick();
        settle();

        assertTrue(ConfigMgr.getInstance().getReadConfig().isNightMode());
    }

    @Test
    public void theMenuFlipModeEntryOpensThePickerAndScrollingIsChosenThere() {
        openTheMenu();
        findMenuItem(reader.readMenuBar, 1).performClick();
        settle();
        reader.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.read_flip_mode).performClick();
        settle();

        // The picker window must be showing before its scroll option can be clicked.
        assertTrue(reader.mControl.isShowing(900000001));
        reader.mControl.getWindow(900000001).findViewById(com.vellelor.iReaderFree.R.id.pageturn_effect_scroll_id).performClick();
        settle();

        assertEquals(3, ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    @Test
    public void theScreenDirectionToggleTurnsTheReaderToLandscapeAndBackToPortrait() {
        // The vip_rights preference is set before the toggle, so the privilege state is fixed for
        // this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("vip_rights", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_type_all", true).commit();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        // what the 横屏 item of the reading settings calls
        BookBrowserFragment.callToggleScreenDirection(reader);
        settle();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        // The second call flips back, so the toggle alternates rather than setting one fixed
        // orientation.
        BookBrowserFragment.callToggleScreenDirection(reader);
        settle();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }

    @Test
    public void readAloudFromTheMenuSpeaksThePageUnpluggingPausesItAndItsMenuStopsIt() {
        RuntimeEnvironment.getApplication().getSharedPreferences("vip_rights", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_type_tts", true).commit();
        String page = pageText();
        openTheMenu();
        Pages.findText(reader.readMenuBar, "朗读").performClick();
        settle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's TextToSpeech does not report initialisation on its own, so the test fires
        // onInit with SUCCESS to let speaking begin.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settle();

        assertTrue(reader.ttsController.isStatus(TTSStatus.Play));
        // The first spoken chunk must be the start of the page text captured before the menu
        // opened.
        assertTrue(page.startsWith(shadowOf(tts).getSpokenTextList().get(0)));
        // Robolectric only records started services, so the TTS service is built by hand from the
        // last ACTION_SHOW intent to inspect its notification.
        Intent shown = lastStartedService(TTSService.ACTION_SHOW);
        assertNotNull(shown);
        TTSService service = Robolectric.buildService(TTSService.class, shown).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification title is the book name given in setUp.
        assertEquals("三体", notification.extras.getString(Notification.EXTRA_TITLE));

        // unplugging the headset pauses it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertTrue(reader.ttsController.isStatus(TTSStatus.Pause));
        // while it reads aloud, a tap on the page opens the read-aloud window
        tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
        assertTrue(reader.mControl.isShowing(WindowControl.ID_TTS_MENU));
        reader.mControl.getWindow(WindowControl.ID_TTS_MENU).findViewById(com.vellelor.iReaderFree.R.id.tws_exit).performClick();
        settle();

        // Exit must release the player and shut the engine down.
        assertFalse(reader.ttsController.isPlayerCreated());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void aSelectionOpensTheHighlightMenuAndCopyPutsTheTextOnTheClipboard() {
        // Paragraph 1 is highlighted in the engine before the selection message arrives.
        reader.layoutCore.highlightParagraph(1);
        TwoPointF selection = new TwoPointF();
        selection.mPoint1 = new PointF(10, 100);
        selection.mPoint2 = new PointF(200, 140);
        Message msg = Message.obtain();
        // Message 2000 carries the selection's two corner points as a TwoPointF and is handed
        // straight to handleMessage.
        msg.what = 2000;
        msg.obj = selection;
        reader.handleMessage(msg);
        settle();

        assertTrue(reader.mControl.isShowing(900000003));
        reader.mControl.getWindow(900000003).findViewById(com.vellelor.iReaderFree.R.id.tex_read_highlight_copy).performClick();
        settle();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the first body sentence, as paragraph 1 is the line after
        // the heading; the highlight window must also close after copying.
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).startsWith("第1章正文0。"));
        assertFalse(reader.mControl.isShowing(900000003));
    }

    @Test
    public void theReadingPlaceIsSavedToTheShelfWhenTheReaderPauses() {
        // arg1 2 jumps to chapter index 1. Pausing must then write that place to the shelf row,
        // both in the encoded read position and in mCurChapIndex.
        send(920039, 2);
        controller.pause();

        BookItem saved = DBAdapter.getInstance().queryBook(path);
        assertEquals(1, core.getPositionChapIndex(saved.mReadPosition));
        assertEquals(1, saved.mCurChapIndex);
    }

    @Test
    public void aTapInThePagesMiddleOpensTheMenuAndSoDoesTheMenuKey() {
        dismissGuides();
        tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
        assertTrue(reader.mControl.isShowing(WindowControl.ID_MENU));

        // The menu is closed first, so the key assertion cannot be satisfied by the menu the tap
        // opened.
        reader.mControl.dissmiss(WindowControl.ID_MENU);
        settle();
        // A down and an up event make one full press of the menu key.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        assertTrue(reader.mControl.isShowing(WindowControl.ID_MENU));
    }

    @Test
    public void pagingBackOverTwoChapterEndsShowsTheChapterEndTipEachTime() {
        dismissGuides();
        // For chapters 2 and 3: jump there, then tap near the left edge to page back. That page is
        // the last page of the previous chapter, so chapter 2 gives index 0 and chapter 3 gives
        // index 1.
        for (int chapter = 2; chapter <= 3; chapter++) {
            send(920039, chapter);
            tapAt(10, reader.bookView.getHeight() / 2);
            assertEquals(chapter - 2, reader.layoutCore.getChapIndexCur());
            assertTrue(reader.layoutCore.isChapTailPageCur());
            // the tip comes a second after the chapter's last page shows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue(reader.mControl.isShowing(900000002));
            // Dismissed in each round, so the next round's check sees a newly shown tip, not the
            // old one.
            reader.mControl.dissmiss(900000002);
            settle();
        }
    }

    @Test
    public void theDaysReadTimeNotFetchedYetStillCountsTheReading() {
        ReadTimeDataSource notFetched = new ReadTimeDataSource();
        long now = System.currentTimeMillis();
        // A fresh data source has not fetched the day's total, yet recording the last 60000 ms
        // must still add to readDuration.
        notFetched.recordReadRange(now - 60000, now, false);

        assertTrue(notFetched.readDuration.get() > 0);
    }

    @Test
    public void theEnterReadEventIsSentWhenABookOpens() {
        // The policy is agreed and the tracker initialised before opening; TRACKED is cleared so
        // only events from the open below are seen.
        PrivacyPolicy.agree();
        SensorsTracker.initSensorsData(RuntimeEnvironment.getApplication());
        SensorsDataAPI.TRACKED.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, path);
        // A second reader on the same book, because the one from setUp opened before tracking was
        // set up.
        Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        settle();

        assertTrue(String.valueOf(SensorsDataAPI.TRACKED).contains("track enter_Read_Page"));
    }

    @Test
    public void anEpubTheEngineCannotLayOutSaysThatItCouldNotBeOpened() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "无法排版.epub");
        // The zip holds only the mimetype entry, with no container or package file, so the engine
        // has nothing to lay out.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("UTF-8"));
        }
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = "无法排版";
        book.mType = FileItem.TYPE_EPUB;
        DBAdapter.getInstance().insertBook(book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, file.getAbsolutePath());
        Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        settle();

        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(com.vellelor.iReaderFree.R.string.tip_openbook_fail)));
    }

    @Test
    public void aLongPressSelectsASentenceWhoseLineAndNoteAreSaved() {
        dismissGuides();
        // A long press at the centre of a character inside the sentence must select exactly that
        // sentence.
        int[] at = textPoint("第1章正文3。");
        longPressAt(at[0], at[1]);
        assertEquals("第1章正文3。", reader.layoutCore.getHighlightContent(-1, 0));
        // The line option of the highlight window saves the selection; it becomes the first of the
        // two stored items checked below.
        reader.mControl.getWindow(900000003).findViewById(com.vellelor.iReaderFree.R.id.tex_read_highlight_line_clear).performClick();
        settle();
        writeNote("第1章正文5。", "风起于青萍之末");

        // NoteListTab lists the book's saved highlights in text order: the lined sentence first,
        // then the noted sentence with its remark.
        List<BookHighLight> saved = new NoteListTab(reader.bookController).items;
        assertEquals(2, saved.size());
        assertEquals("第1章正文3。", saved.get(0).summary);
        assertEquals("第1章正文5。", saved.get(1).summary);
        assertEquals("风起于青萍之末", saved.get(1).remark);
    }

    @Test
    public void anIdeaWrittenFromTheIdeaWindowOfAParagraphTheEngineCannotMarkIsNotStored() {
        dismissGuides();
        // 写想法 at the foot of the idea window of paragraph 9, which the first chapter does not have
        BookBrowserFragment.showChapterList(reader, new java.util.ArrayList<>(), true, "写想法", 9, -3);
        settle();
        View idea = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.find(idea, EditText.class).setText("风起于青萍之末");
        Pages.find(idea, Button.class).performClick();
        settle();

        // Nothing is stored for the unmarkable paragraph, and the reader is still on the first
        // page.
        assertEquals(0, new NoteListTab(reader.bookController).items.size());
        assertTrue(pageText().startsWith("第1章 风起"));
    }

    @Test
    public void theIdeaListOfTheChapterFillsWithAPageIdeaAndTellsItsCaller() {
        dismissGuides();
        // a page idea, written at 写想法 of the page's idea window
        BookBrowserFragment.showChapterList(reader, new java.util.ArrayList<>(), false, "写想法", 0, 0);
        settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.find(dialog, EditText.class).setText("风起于青萍之末");
        Pages.find(dialog, Button.class).performClick();
        settle();

        // A ListView with the real footer layout and an IdeaAdapter, the parts that
        // requestIdeaList fills and reports through the callback.
        ListView list = new ListView(controller.get());
        View footer = View.inflate(controller.get(), com.vellelor.iReaderFree.R.layout.dialog_idea_list_view_foot_layout, null);
        list.addFooterView(footer);
        BookBrowserFragment.IdeaAdapter rows = reader.new IdeaAdapter(null, false, true);
        list.setAdapter(rows);
        List<String> told = new java.util.ArrayList<>();
        // The callback records the first remark of each delivered list; onRetry does nothing, as
        // the load is expected to succeed.
        BookBrowserFragment.requestIdeaList(reader, list, footer, new BookBrowserFragment.IdeaListCallback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onDataLoaded(ListView lv, java.util.ArrayList<idea.HighlightItem> ideas) {
                told.add(ideas.get(0).getRemark());
            }
        });
        settle();

        // One list whose first remark is the page idea, and one adapter row.
        assertEquals(java.util.Arrays.asList("风起于青萍之末"), told);
        assertEquals(1, rows.getCount());
    }

    @Test
    public void aSearchListsWhereTheBookHoldsAWordAndATapOnOneGoesThere() {
        openTheMenu();
        Pages.findText(reader.readMenuBar, "搜索").performClick();
        settle();
        View search = reader.mControl.getWindow(800000000);
        EditText input = Pages.find(search, EditText.class);
        input.setText("黑暗森林");
        // The search is started through the IME search action, just as the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word the book lacks shows the not-found line with the word quoted.
        assertNotNull(Pages.findText(search, "没有找到“黑暗森林”"));

        input.setText("风起");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView places = Pages.find(search, ListView.class);
        // 风起 occurs only in the three chapter headings, giving three places; clicking item 2 must
        // go to the third chapter.
        assertEquals(3, places.getAdapter().getCount());
        places.performItemClick(places.getAdapter().getView(2, null, places), 2, 2);
        settle();

        assertEquals(2, reader.layoutCore.getChapIndexCur());
        assertTrue(pageText().startsWith("第3章 风起"));
    }

    @Test
    public void theTypefaceListShowsTheFontsOnTheMachineAndOneIsChosenThere() throws Exception {
        // a font the app keeps in its font folder, registered as the welcome screen registers its own
        File font = new File(PATH.getFontDir(), "方正楷体.ttf");
        font.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(font)) {
            // Four bytes are enough here, because the test needs only the file to exist for the
            // list entry and the saved family name.
            out.write(new byte[]{0, 1, 0, 0});
        }
        FontManager.getInstance().addFont("kaiti", font.getAbsolutePath(), 0);
        openTheMenu();
        findMenuItem(reader.readMenuBar, 1).performClick();
        settle();
        reader.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.goto_font_textview).performClick();
        settle();

        Pages.findText(reader.mControl.getWindow(900000001), "方正楷体").performClick();
        settle();
        // Choosing the entry stores its display name, not the kaiti key it was added under.
        assertEquals("方正楷体", ConfigMgr.getInstance().getReadConfig().mFontFamily);
    }

    @Test
    public void aNoteDeletedFromTheCatalogueLeavesThePagesNotes() {
        dismissGuides();
        writeNote("第1章正文5。", "风起于青萍之末");
        // One idea is counted on the page before the delete.
        assertEquals(1, reader.bookChangeNotifier.getIdeaCount(1, -1, null));

        openTheMenu();
        findMenuItem(reader.readMenuBar, 5).performClick();
        settle();
        ListView rows = ((WindowUIChapList) reader.mControl.getWindow(BookmarkView.WINDOW_ID)).mListView;
        // A long click on row 3, the first row after the three chapters, deletes the note; both
        // the stored list and the page count must drop to 0.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 3, 3);
        settle();
        assertEquals(0, new NoteListTab(reader.bookController).items.size());
        assertEquals(0, reader.bookChangeNotifier.getIdeaCount(1, -1, null));
    }

    @Test
    public void aNoteInOneLocalBookIsListedInItsCatalogueOnlyAlsoAfterARestart() throws Exception {
        // a second local book of the same text on the shelf; the app starts at the shelf
        File other = new File(new File(path).getParent(), "围城.txt");
        Files.copy(new File(path).toPath(), other.toPath(), StandardCopyOption.REPLACE_EXISTING);
        BookItem book = new BookItem(other.getAbsolutePath());
        book.mName = "围城";
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        DBAdapter.getInstance().insertBook(book);
        // The reader from setUp is closed, so books are opened from the shelf from here on.
        controller.pause().stop().destroy();
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        openFromShelf(shelf, path);
        writeNote("第1章正文5。", "风起于青萍之末");
        controller.pause().stop().destroy();
        // restart and resume bring the shelf back to the front before the second book is opened
        // from it.
        shelf.restart().resume();
        openFromShelf(shelf, other.getAbsolutePath());
        // 围城 has the same text but must not list the note made in 三体, so notes are tied to the
        // book, not to its content.
        assertFalse(catalogue().contains("风起于青萍之末"));

        // a new start reads the shelf and the notes from the database
        controller.pause().stop().destroy();
        shelf.pause().stop().destroy();
        // reloadShelf rereads the shelf from the database, as a fresh start does.
        BookShelf.getInstance().reloadShelf();
        openFromShelf(Robolectric.buildActivity(ActivityBookShelf.class).setup(), path);
        // The note row joins its sentence and remark with a newline.
        assertTrue(catalogue().contains("第1章正文5。\n风起于青萍之末"));
    }

    // a tap on the book's cover on the shelf opens it
    private void openFromShelf(ActivityController<ActivityBookShelf> shelf, String book) {
        // Selects tab 0, whose fragment holds the shelf grid searched below.
        shelf.get().mMainTabFragment.setPosition(0);
        BookShelfFragment page = (BookShelfFragment) shelf.get().mMainTabFragment.getFragment(0);
        settle();
        // A layout pass is forced so gridShelf has child views; without it the loop finds no
        // covers.
        Pages.layout(shelf.get().getWindow().getDecorView());
        for (int i = 0; i < page.gridShelf.getChildCount(); i++) {
            View cover = page.gridShelf.getChildAt(i);
            if (cover instanceof BookImageView && ((BookImageView) cover).getBookItem(0) != null
                    && book.equals(((BookImageView) cover).getBookItem(0).filePath)) {
                // The matching cover's click only records a start request; the reader is built
                // from it below.
                page.itemClickListener.onItemClick(0, (BookImageView) cover);
            }
        }
        settle();
        // The shelf is paused and stopped as it would be behind the reader, and controller and
        // reader now point at the new reader.
        shelf.pause().stop();
        controller = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, shadowOf(shelf.get()).getNextStartedActivity()).setup();
        reader = (BookBrowserFragment) controller.get().getCoverFragmentManager().getTopFragment();
        settle();
        dismissGuides();
    }

    // the rows of the menu's 目录: chapters, bookmarks and notes
    private String catalogue() {
        openTheMenu();
        findMenuItem(reader.readMenuBar, 5).performClick();
        settle();
        ListView rows = ((WindowUIChapList) reader.mControl.getWindow(BookmarkView.WINDOW_ID)).mListView;
        StringBuilder texts = new StringBuilder();
        // Rows are joined with |, so callers check for text with contains.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.append(rows.getAdapter().getItem(i)).append('|');
        }
        return texts.toString();
    }

    @Test
    public void theTypefaceListLeadsWithTheSystemDefaultAndAPickSetsThePagesTypeface() throws Exception {
        // a font file copied into the font folder and registered as the welcome screen registers its own
        File font = new File(PATH.getFontDir(), "DIN-Bold-min.ttf");
        font.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("DIN-Bold-min.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Registered with TypefaceManager and, under the file's digest, with FontManager; the list
        // then shows it by its file name without the extension.
        TypefaceManager.getInstance().addNewFont(font.getAbsolutePath());
        FontManager.getInstance().addFont(new FileDigest().compute(font.getAbsolutePath()), font.getAbsolutePath(), 0);
        // The page's typeface before any pick, kept to compare against after the pick.
        Typeface shown = pageView().mTextView.getTypeface();

        View list = openTheTypefaceList();
        View systemDefault = Pages.findText(list, "系统默认");
        // System default must be the first child of the container that holds it.
        assertEquals(0, ((ViewGroup) systemDefault.getParent()).indexOfChild(systemDefault));
        Pages.findText(list, "DIN-Bold-min").performClick();
        settle();
        assertEquals("DIN-Bold-min", ConfigMgr.getInstance().getReadConfig().mFontFamily);
        Typeface picked = pageView().mTextView.getTypeface();
        // The pick must change the page's typeface and must not fall back to the default.
        assertNotEquals(shown, picked);
        assertNotEquals(Typeface.DEFAULT, picked);

        Pages.findText(openTheTypefaceList(), "系统默认").performClick();
        settle();
        // Choosing system default again clears the family to an empty string and restores
        // Typeface.DEFAULT.
        assertEquals("", ConfigMgr.getInstance().getReadConfig().mFontFamily);
        assertEquals(Typeface.DEFAULT, pageView().mTextView.getTypeface());
    }

    @Test
    public void anEpubOpensItsChaptersInSpineOrderAndPagesThroughThem() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "两章.epub");
        StringBuilder second = new StringBuilder();
        // 300 paragraphs, so chapter two runs over more than one page.
        for (int i = 0; i < 300; i++) {
            second.append("<p>第二章正文").append(i).append("。</p>");
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists c2 before c1 but the spine lists c1 first, so the chapter order
            // seen must come from the spine.
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // Chapter one is short and contains an escaped ampersand, which must appear on the
            // page as a plain &.
            entry(zip, "OEBPS/text/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>两章</title><style>p{margin:0}</style></head>"
                    + "<body><h1>第一章 出发</h1><p>天亮了，&amp;我们出发。</p></body></html>");
            entry(zip, "OEBPS/text/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>两章</title></head>"
                    + "<body><h1>第二章 到达</h1>" + second + "</body></html>");
        }
        reader = openInTheReader(file, "两章");

        assertTrue(reader.layoutCore.isBookOpened());
        // Chapter one fits on one page, with the heading and the paragraph each ending in a
        // newline.
        assertEquals("第一章 出发\n天亮了，&我们出发。\n", pageText());
        send(200301, 0);
        assertEquals(1, reader.layoutCore.getChapIndexCur());
        assertTrue(pageText().startsWith("第二章 到达\n第二章正文0。\n"));
        // A second turn stays in chapter two, on a later page that no longer shows its first
        // paragraph.
        send(200301, 0);
        assertEquals(1, reader.layoutCore.getChapIndexCur());
        assertTrue(pageText().contains("第二章正文"));
        assertFalse(pageText().contains("第二章正文0。"));
        List<String> chapters = new java.util.ArrayList<>();
        // The catalogue names equal the h1 headings, since both files share the title 两章, and they
        // come in spine order.
        for (com.torbedor.iReader.JNI.parser.ChapterItem item : reader.bookController.getCatalog(false)) {
            chapters.add(item.getName());
        }
        assertEquals(java.util.Arrays.asList("第一章 出发", "第二章 到达"), chapters);
    }

    @Test
    public void aFileNamedEpubThatIsNoZipSaysThatItCouldNotBeOpened() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "不是压缩包.epub");
        // Plain text under an .epub name, so opening fails on the format, not on a missing file.
        Files.write(file.toPath(), "第1章 风起\n正文。".getBytes("UTF-8"));
        reader = openInTheReader(file, "不是压缩包");

        assertFalse(reader.layoutCore.isBookOpened());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(com.vellelor.iReaderFree.R.string.tip_openbook_fail)));
    }

    /**
     * Registers the file as a shelf EPUB and opens it in a new reader activity. This does not
     * replace controller, so controller still drives the reader from setUp.
     */
    private BookBrowserFragment openInTheReader(File file, String name) {
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = name;
        book.mType = FileItem.TYPE_EPUB;
        book.mClass = DBAdapter.CLASS_SHELF;
        DBAdapter.getInstance().insertBook(book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class)
                .putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, file.getAbsolutePath());
        BookBrowserFragment opened = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup()
                .get().getCoverFragmentManager().getTopFragment();
        settle();
        return opened;
    }

    /**
     * Writes one UTF-8 entry and closes it before the next putNextEntry.
     */
    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /**
     * The MainView inside bookView, whose text view carries the page's typeface.
     */
    private MainView pageView() {
        return Pages.find(reader.bookView, MainView.class);
    }

    // 设置, then the typeface entry: the list window that opens
    private View openTheTypefaceList() {
        openTheMenu();
        findMenuItem(reader.readMenuBar, 1).performClick();
        settle();
        reader.readMenuBar.findViewById(com.vellelor.iReaderFree.R.id.goto_font_textview).performClick();
        settle();
        return reader.mControl.getWindow(900000001);
    }

    @Test
    public void theFirstVolumeKeyShowsWhatTheAdPlugInSaysOfThePrivilege() {
        dismissGuides();
        // The first volume-down press must show the membership toast, and the type_flip permission
        // must stay unset.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        assertTrue(ShadowToast.showedToast("该功能为会员特权，开通会员后可用"));
        assertFalse(vip.VipManager.getInstance().hasPermission("type_flip"));
    }

    // a long press on the sentence, 笔记, the note's text and OK
    private void writeNote(String sentence, String text) {
        int[] at = textPoint(sentence);
        longPressAt(at[0], at[1]);
        // The note option of the highlight window opens a dialog with a text field and a confirm
        // button.
        reader.mControl.getWindow(900000003).findViewById(com.vellelor.iReaderFree.R.id.tex_read_highlight_note).performClick();
        settle();
        View note = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.find(note, EditText.class).setText(text);
        Pages.find(note, Button.class).performClick();
        settle();
    }

    // the middle of a character of the text on the page, where the engine lays it out
    private int[] textPoint(String text) {
        // Takes the sentence's offset plus 2, a character inside it, e.g. the 章 of 第1章正文3。; this
        // assumes page-text offsets match layoutCore's. The centre is the average of that
        // character's two corners, with each sum cast to int before halving.
        int offset = pageText().indexOf(text) + 2;
        PointF topLeft = reader.layoutCore.pointOf(offset, true);
        PointF bottomRight = reader.layoutCore.pointOf(offset, false);
        return new int[]{(int) (topLeft.x + bottomRight.x) / 2, (int) (topLeft.y + bottomRight.y) / 2};
    }

    private void longPressAt(int x, int y) {
        long time = SystemClock.uptimeMillis();
        reader.bookView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for 1000 ms of looper time between down and up, which is past
        // Android's long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        reader.bookView.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private void openTheMenu() {
        // Guides are cleared first so the centre tap reaches the page.
        dismissGuides();
        tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
        assertNotNull(reader.readMenuBar);
    }

    private void dismissGuides() {
        // Loops because closing one guide can bring up another; each click is settled before
        // checking again.
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
    }

    private void tapAt(int x, int y) {
        // A down-up pair 50 ms apart, which counts as a tap rather than a long press.
        long time = SystemClock.uptimeMillis();
        reader.bookView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.bookView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Depth-first search for a view whose tag is a MenuItem with this id. It returns null when
     * nothing matches, which makes the caller's performClick throw.
     */
    private static View findMenuItem(View view, int id) {
        if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).mId == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent lastStartedService(String action) {
        Intent found = null;
        // Each getNextStartedService call removes the intent it returns, so this drains the queue
        // and keeps the last intent with the action, or null.
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Hands the message to the fragment on the test thread, then settles so the work it posts can
     * run.
     */
    private void send(int what, int arg1) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        reader.handleMessage(msg);
        settle();
    }

    private String pageText() {
        MainView page = Pages.find(reader.bookView, MainView.class);
        // Fails the test when no MainView is found.
        assertNotNull(page);
        return String.valueOf(page.mTextView.getText());
    }

    private static void settle() {
        // Advances the main looper 500 ms in five 100 ms steps, running everything due in that
        // time; longer delays, such as the chapter-end tip, need an explicit idleFor.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
