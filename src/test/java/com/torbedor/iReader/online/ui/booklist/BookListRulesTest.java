/*
 * Robolectric tests of the input rules of the book-list screens, run against a local test server.
 * Each test opens an activity with Robolectric and drives its views directly. It then checks two
 * things: the toast or prompt the screen shows, and, through Pages.send, what the server actually
 * stored. Refusal tests assert both the message and an unchanged server count, so a screen that
 * showed the toast but still posted would fail. Screens that load asynchronously are awaited with
 * Pages.until on some visible state before anything is asserted.
 */
package com.torbedor.iReader.online.ui.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import service.BookListService;

@RunWith(RobolectricTestRunner.class)
public class BookListRulesTest {

    /**
     * Runs before each test so the server is running and the account is set to READER, the user
     * name that the /booklist/my count and detail queries below ask about.
     */
    @Before
    public void setUp() {
        BookListServer.start();
    }

    @After
    public void tearDown() {
        // This calls start, not stop: withoutTheServerMyListsShowTheNoNetworkView stops
        // LocalServer, and this brings it back before the next test.
        LocalServer.start();
    }

    /**
     * setup() drives the activity through create, start and resume, so its input and submit views
     * are ready to be filled and clicked as soon as this returns.
     */
    private static ActivityBookListCreater openCreater() {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListCreater.class);
        create.putExtra(ActivityBookListCreater.CREATE_TYPE_KEY, ActivityBookListCreater.TYPE_CREATE);
        return Robolectric.buildActivity(ActivityBookListCreater.class, create).setup().get();
    }

    /**
     * Reads body.total of READER's lists from the server; tests use it to prove whether a submit
     * got through, e.g. 0 after a refused create and 1 when only a seeded list exists.
     */
    private static int myListCount() throws Exception {
        return new JSONObject(Pages.send("/booklist/my", "user_name", BookListServer.READER))
                .getJSONObject("body").getInt("total");
    }

    @Test
    public void theCreatorRefusesAnEmptyNameAndSendsNothing() throws Exception {
        ActivityBookListCreater creater = openCreater();
        // Three spaces rather than an empty string, so the test passes only if the creator treats
        // a whitespace-only name as empty.
        creater.createInput.setText("   ");
        creater.submitView.performClick();

        assertEquals(APP.getString(R.string.book_list_general__input_null), ShadowToast.getTextOfLatestToast());
        // The submitting flag must be clear after the refusal, or the screen would stay locked in
        // a sending state.
        assertFalse(creater.isSubmitting);
        assertEquals(0, myListCount());
    }

    @Test
    public void aNameTheReaderHasAlreadyIsShownInTheCreatorsPrompt() throws Exception {
        // A list with the same name is seeded for READER first, so the submit below asks for a
        // name that already exists.
        BookListServer.createList(BookListServer.READER, "重名书单", "");
        final ActivityBookListCreater creater = openCreater();
        creater.createInput.setText("重名书单");
        creater.submitView.performClick();

        // The prompt shows only once the server has answered, so the test waits for it instead of
        // asserting right after the click.
        Pages.until(() -> creater.promptView.getVisibility() == View.VISIBLE);
        assertEquals("书单名称已存在", creater.promptView.getText().toString());
        assertFalse(creater.isFinishing());
        assertFalse(creater.isSubmitting);
        // Still 1, the seeded list alone: the duplicate was not stored, and the creator stayed
        // open with its flag cleared.
        assertEquals(1, myListCount());
    }

    @Test
    public void thePrivateListsAreLeftOutOfTheChannel() throws Exception {
        // Two lists from another user, one of which is then switched to private, so the channel
        // should list one of the two.
        BookListServer.createList("writer", "公开书单", "");
        String hidden = BookListServer.createList("writer", "私密书单", "");
        Pages.send("/booklist/updateSwitch", "user_name", "writer", "booklist_id", hidden, "is_public", "private");

        final ActivityBookListChannel channel = Robolectric.buildActivity(ActivityBookListChannel.class).setup().get();
        // Waits for the first load, then requires exactly 1; with the private list included the
        // count would be 2.
        Pages.until(() -> channel.adapter.getCount() > 0);
        assertEquals(1, channel.adapter.getCount());
    }

    @Test
    public void theDetailRefusesAnEmptyNameAndKeepsTheSavedOne() throws Exception {
        String id = BookListServer.createList(BookListServer.READER, "原名", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailEdit.class);
        intent.putExtra("bookListId", id);
        final ActivityDetailEdit detail = Robolectric.buildActivity(ActivityDetailEdit.class, intent).setup().get();
        // Waits until the saved title is shown so the edit window opens over loaded data.
        Pages.until(() -> "原名".contentEquals(detail.titleTv.getText()));

        detail.titleTv.performClick();
        // The edit window that the title click opened is fetched from the activity's window
        // control by its id.
        WindowBookListEdit window = (WindowBookListEdit) detail.getWindowControl().getWindow(900000010);
        window.mNameEdit.setText(" ");
        window.mCompleteView.performClick();

        assertEquals(APP.getString(R.string.booklist_detail_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.mRequesting);
        // Reads the list back from the server: its name must still be the one it was created with.
        assertEquals("原名", new JSONObject(Pages.send("/booklist/detail", "user_name", BookListServer.READER,
                "booklist_id", id)).getJSONObject("body").getString("name"));
    }

    @Test
    public void theCommentBarRefusesAnEmptyComment() throws Exception {
        String id = BookListServer.createList("writer", "书单", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class);
        intent.putExtra("bookListId", id);
        intent.putExtra("canAdd", "yes");
        ActivityComment comments = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
        // The bar's children are addressed by position, index 1 as the input and index 2 as the
        // send view, so reordering them in the layout breaks this test.
        ViewGroup bar = (ViewGroup) comments.findViewById(R.id.replenish_container_ll);
        ((EditText) bar.getChildAt(1)).setText("  ");
        bar.getChildAt(2).performClick();

        assertEquals(APP.getString(R.string.booklist_detail_input_comment), ShadowToast.getTextOfLatestToast());
        // A count of 0 on the server shows nothing was posted besides the toast being shown.
        assertEquals(0, new JSONObject(Pages.send("/booklist/comments", "user_name", BookListServer.READER,
                "booklist_id", id)).getJSONObject("body").getInt("count"));
    }

    @Test
    public void theSearchHistoryKeepsTheNewestWordFirstAndOnce() {
        BookListService service = BookListService.getInstance();
        // Cleared first so the size and order checked below depend only on the three saves that
        // follow.
        service.clearHistory();
        service.saveHistory("科幻");
        service.saveHistory("历史");
        // Saving 科幻 again must move it to the front instead of adding a copy: the expected history
        // is 科幻 then 历史, size 2.
        service.saveHistory("科幻");

        assertEquals("科幻", service.getHistory().get(0));
        assertEquals(2, service.getHistory().size());
        // 历 matches only the 历史 entry.
        assertEquals(1, service.matchHistory("历").size());
    }

    @Test
    public void withoutTheServerMyListsShowTheNoNetworkView() throws Exception {
        // Stopped before the activity is built, so its first load fails; tearDown starts the
        // server again.
        LocalServer.stop();
        final ActivityMyBookList myLists = Robolectric.buildActivity(ActivityMyBookList.class).setup().get();

        Pages.until(() -> myLists.myNoNetView.getVisibility() == View.VISIBLE);
        // After the failed load, the refresh spinner must be off and the item list empty.
        assertFalse(myLists.myRefreshLayout.isRefreshing());
        assertTrue(myLists.myItems.isEmpty());
    }
}
