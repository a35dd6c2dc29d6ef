/*
 * Robolectric tests for the book-list screens, run against BookListServer, which setUp starts
 * before each test. Lists are created directly on the server, and results are read back through
 * Pages.send, so each test checks what the screens actually sent rather than what they display.
 * The helper renamedInItsDetail edits a list's name and introduction through its edit window, and
 * two tests share it. The tests cover the channel and its search, creating a list and adding a
 * book, a single add request, my lists refreshing after a rename, saving an edit, posting a
 * comment and opening its detail, and deleting a comment.
 */
package com.torbedor.iReader.online.ui.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BookListJobsTest {

    @Before
    public void setUp() {
        BookListServer.start();
    }

    @Test
    public void theChannelListsBookListsAndItsSearchFindsOneByName() throws Exception {
        // Both lists belong to "writer", yet the channel is expected to show both of them.
        BookListServer.createList("writer", "科幻精选", "");
        BookListServer.createList("writer", "历史名著", "");

        final ActivityBookListChannel channel = Robolectric.buildActivity(ActivityBookListChannel.class).setup().get();
        Pages.until(() -> channel.adapter.getCount() == 2);

        final ActivityBookListChannelSearch search = Robolectric.buildActivity(ActivityBookListChannelSearch.class).setup().get();
        search.searchInput.setText("科幻");
        // The search runs through the keyboard's search action on the input field.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only "科幻精选" contains "科幻".
        Pages.until(() -> search.bookList.size() == 1);
        assertEquals("科幻精选", search.bookList.get(0).name);
    }

    @Test
    public void aNewListIsCreatedAndBooksAreAddedToIt() throws Exception {
        // Book 11 is put into the reader's cloud books first, so the add-book page has exactly one
        // row to choose.
        Pages.send("/cloud/books/add", "user_name", BookListServer.READER, "book_id", "11", "name", "三体", "author", "刘慈欣");
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListCreater.class);
        create.putExtra(ActivityBookListCreater.CREATE_TYPE_KEY, ActivityBookListCreater.TYPE_CREATE);
        final ActivityBookListCreater creater = Robolectric.buildActivity(ActivityBookListCreater.class, create).setup().get();
        creater.createInput.setText("我的书单");
        // Submitting finishes the creator and starts ActivityBookListAddBook; the test builds that
        // activity from the recorded intent.
        creater.submitView.performClick();
        Pages.until(() -> creater.isFinishing());

        Intent addBook = shadowOf(creater).getNextStartedActivity();
        assertEquals(ActivityBookListAddBook.class.getName(), addBook.getComponent().getClassName());
        final ActivityBookListAddBook page = Robolectric.buildActivity(ActivityBookListAddBook.class, addBook).setup().get();
        Pages.until(() -> page.adapter.getCount() == 1);
        // Clicking a freshly built row selects the only book, and onToolMenuItemClick(null) then
        // submits the choice.
        page.listView.performItemClick(page.adapter.getView(0, null, page.listView), 0, 0);
        page.onToolMenuItemClick(null);
        Pages.until(() -> page.isFinishing());

        JSONObject detail = new JSONObject(Pages.send("/booklist/detail", "user_name", BookListServer.READER,
                "booklist_id", String.valueOf(page.bookListId)));
        assertEquals("我的书单", detail.getJSONObject("body").getString("name"));
        assertEquals("11", detail.getJSONObject("body").getJSONArray("books").getJSONObject(0).getString("book_id"));
    }

    @Test
    public void theChosenBooksAreSentOnceWhenSubmitted() throws Exception {
        Pages.send("/cloud/books/add", "user_name", BookListServer.READER, "book_id", "11", "name", "三体", "author", "刘慈欣");
        String id = BookListServer.createList(BookListServer.READER, "我的书单", "");
        final AtomicInteger adds = new AtomicInteger();
        // Registers a handler for "/booklist/addBooks" that counts each request and answers code
        // 0.
        LocalServer.register("/booklist/addBooks", request -> {
            adds.incrementAndGet();
            return LocalServer.Answer.json(new JSONObject().put("code", 0).put("msg", "OK"));
        });
        Intent addBook = new Intent(RuntimeEnvironment.getApplication(), ActivityBookListAddBook.class);
        // createList returns the id as a string, but the extra is passed as an int.
        addBook.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_ID, Integer.parseInt(id));
        addBook.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_NAME, "我的书单");
        final ActivityBookListAddBook page = Robolectric.buildActivity(ActivityBookListAddBook.class, addBook).setup().get();
        Pages.until(() -> page.adapter.getCount() == 1);
        page.listView.performItemClick(page.adapter.getView(0, null, page.listView), 0, 0);
        page.onToolMenuItemClick(null);
        Pages.until(() -> page.isFinishing());

        // A single selection followed by a single submit must produce exactly one request.
        assertEquals(1, adds.get());
    }

    @Test
    public void myListsShowANameChangedInTheDetailOnReturn() throws Exception {
        String id = BookListServer.createList(BookListServer.READER, "旧名字", "11");
        ActivityController<ActivityMyBookList> controller = Robolectric.buildActivity(ActivityMyBookList.class).setup();
        final ActivityMyBookList myLists = controller.get();
        // The wait also requires myCanLoad, so the first load has finished before the activity is
        // stopped.
        Pages.until(() -> myLists.myItems.size() == 1 && myLists.myCanLoad);
        assertEquals("旧名字", myLists.myItems.get(0).name);
        // The list screen is stopped while the detail is edited; restarting and resuming it must
        // show the new name.
        controller.pause().stop();

        renamedInItsDetail(id).finish();

        controller.restart().resume();
        Pages.until(() -> myLists.myItems.size() == 1 && "新名字".equals(myLists.myItems.get(0).name));
    }

    @Test
    public void myListsShowTheListsOfTheReader() throws Exception {
        BookListServer.createList(BookListServer.READER, "周末读物", "11");
        // The list owned by "writer" must not appear among the reader's lists.
        BookListServer.createList("writer", "别人的书单", "");

        final ActivityMyBookList myLists = Robolectric.buildActivity(ActivityMyBookList.class).setup().get();
        Pages.until(() -> myLists.myItems.size() == 1);
        assertEquals("周末读物", myLists.myItems.get(0).name);
        // Creating the list with "11" as the third argument gives it one book.
        assertEquals(1, myLists.myItems.get(0).bookCount);
    }

    @Test
    public void aListsDetailIsEditedAndSaved() throws Exception {
        String id = BookListServer.createList(BookListServer.READER, "旧名字", "11");
        renamedInItsDetail(id);

        JSONObject saved = new JSONObject(Pages.send("/booklist/detail", "user_name", BookListServer.READER,
                "booklist_id", id)).getJSONObject("body");
        assertEquals("新名字", saved.getString("name"));
        assertEquals("新简介", saved.getString("description"));
    }

    @Test
    public void aPostedCommentShowsInTheCommentsAndInItsDetail() throws Exception {
        String id = BookListServer.createList("writer", "推理小说", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class);
        intent.putExtra("bookListId", id);
        intent.putExtra("bookListName", "推理小说");
        intent.putExtra("canAdd", "yes");
        final ActivityComment comments = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
        // Children are taken by index: 1 is the text field and 2 the send control, so a change in
        // layout order breaks this test.
        ViewGroup bar = (ViewGroup) comments.findViewById(com.vellelor.iReaderFree.R.id.replenish_container_ll);
        ((EditText) bar.getChildAt(1)).setText("值得一读");
        bar.getChildAt(2).performClick();
        // The server's comment list is polled until the new text shows up.
        Pages.until(() -> Pages.send("/booklist/comments", "user_name", BookListServer.READER,
                "booklist_id", id).contains("值得一读"));

        final ActivityComment reopened = Robolectric.buildActivity(ActivityComment.class, intent).setup().get();
        // The same intent is reopened so the comments load from the server; the base type gives
        // access to its adapter.
        final AbsActivityDetailLoadMore<?> base = reopened;
        Pages.until(() -> base.adapter.getCount() == 1);
        ListView list = reopened.listView;
        View row = base.adapter.getView(0, null, list);
        assertEquals("值得一读", ((TextView) row.findViewById(com.vellelor.iReaderFree.R.id.comment_content_tv)).getText().toString());

        row.findViewById(com.vellelor.iReaderFree.R.id.comment_detail_head_top_ll).performClick();
        // The detail intent is picked up from the application's shadow, not from the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCommentDetail.class.getName(), open.getComponent().getClassName());
        final ActivityCommentDetail commentDetail = Robolectric.buildActivity(ActivityCommentDetail.class, open).setup().get();
        // the comment is read on the HTTP thread and shown on the UI thread after
        Pages.until(() -> commentDetail.comment != null && commentDetail.contentView.length() > 0);
        assertEquals("值得一读", commentDetail.contentView.getText().toString());
        assertTrue(commentDetail.nameView.getText().toString().contains(BookListServer.READER));
    }

    @Test
    public void theAuthorDeletesHisCommentFromItsDetail() throws Exception {
        String id = BookListServer.createList(BookListServer.READER, "周末读物", "");
        // The comment is added directly on the server; its id comes from the response body.
        String commentId = new JSONObject(Pages.send("/booklist/comment/add", "user_name", BookListServer.READER,
                "booklist_id", id, "content", "值得一读")).getJSONObject("body").getString("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCommentDetail.class);
        intent.putExtra("bookListId", id);
        intent.putExtra("commentId", commentId);
        intent.putExtra("bookListName", "周末读物");
        intent.putExtra("canAdd", "yes");
        final ActivityCommentDetail commentDetail = Robolectric.buildActivity(ActivityCommentDetail.class, intent).setup().get();
        Pages.until(() -> commentDetail.comment != null);

        // A long click on the header opens a dialog menu; its first item is clicked with the
        // adapter's own item id.
        commentDetail.headTopLayout.performLongClick();
        ListView menu = Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getAdapter().getItemId(0));
        Pages.until(() -> !Pages.send("/booklist/comments", "user_name", BookListServer.READER,
                "booklist_id", id).contains("值得一读"));
    }

    /** Opens the list's detail, renames 旧名字 to 新名字 with a new introduction, and waits for the title. */
    private static ActivityDetailEdit renamedInItsDetail(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailEdit.class);
        intent.putExtra("bookListId", id);
        final ActivityDetailEdit detail = Robolectric.buildActivity(ActivityDetailEdit.class, intent).setup().get();
        // The detail must first show "旧名字", so callers create the list under that name.
        Pages.until(() -> "旧名字".contentEquals(detail.titleTv.getText()));

        detail.titleTv.performClick();
        // Clicking the title opens the edit window, which is then fetched from the window control
        // by its id.
        WindowBookListEdit window = (WindowBookListEdit) detail.getWindowControl().getWindow(900000010);
        window.mNameEdit.setText("新名字");
        window.mIntroduceEdit.setText("新简介");
        window.mCompleteView.performClick();
        // The test waits for the title to show the new name; the detail is returned still open, so
        // a caller can finish it.
        Pages.until(() -> "新名字".contentEquals(detail.titleTv.getText()));
        return detail;
    }
}
