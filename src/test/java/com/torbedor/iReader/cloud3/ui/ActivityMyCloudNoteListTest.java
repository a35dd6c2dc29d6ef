/*
 * Robolectric test of the cloud-notes book list. It signs in as "reader", adds two notes for book
 * 11 on the local server and opens ActivityMyCloudNoteList. It then checks that both notes fold
 * into one row with their count, and that a book handed back with a note count of 0 is removed,
 * leaving the empty view in place of the list.
 */
package com.torbedor.iReader.cloud3.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyCloudNoteListTest {

    @Test
    public void listsTheBooksOfTheCloudNotesAndDropsOneLeftWithoutNotes() throws Exception {
        Pages.startServer();
        // The user name here matches the user_name sent with each note, so the list's request
        // finds both.
        Account.getInstance().updateAccount(null, "reader", "1", "reader", "t", "13700000001", null);
        Pages.send("/cloud/notes/add", "user_name", "reader", "book_id", "11", "name", "三体", "author", "刘慈欣",
                "content", "给岁月以文明");
        Pages.send("/cloud/notes/add", "user_name", "reader", "book_id", "11", "name", "三体", "author", "刘慈欣",
                "content", "弱小和无知不是生存的障碍");

        final ActivityMyCloudNoteList notes = Robolectric.buildActivity(ActivityMyCloudNoteList.class).setup().get();
        // the load starts 800 ms after the screen
        until(() -> {
            // Each poll advances the main looper a second, so the delayed load gets posted and its
            // reply delivered.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return notes.adapter.getCount() == 1;
        });
        // Laying out the content view creates the list's rows, without which findText finds
        // nothing in them.
        Pages.layout(notes.contentView);

        assertNotNull(findText(notes.noteListView, "三体"));
        // Two notes with the same book_id make one row whose line reads 刘慈欣 · 2条笔记.
        assertNotNull(findText(notes.noteListView, "刘慈欣 · 2条笔记"));

        // a tap asks for the book's notes page (a page this app does not hold), which hands the
        // book back with its notes all deleted
        ((View) findText(notes.noteListView, "三体").getParent()).performClick();
        NoteBook emptied = notes.adapter.getItem(0);
        emptied.noteCount = 0;
        // The reply is delivered by calling onActivityResult directly, with codes 5 and 5 and the
        // edited item under the NoteBook extra. Its noteCount of 0 is what makes the list drop it.
        notes.onActivityResult(5, 5, new Intent().putExtra("NoteBook", emptied));
        ShadowLooper.idleMainLooper();

        assertEquals(0, notes.adapter.getCount());
        assertEquals(View.VISIBLE, notes.emptyView.getVisibility());
        assertEquals(View.GONE, notes.noteListView.getVisibility());
    }
}
