/*
 * Plays an audio book from the shelf and pauses it, checking the player state, the listener
 * callbacks and the playing marks on the shelf. The test empties the book table, resets the shelf
 * manager, inserts one audio book and notifies the shelf, so the grid holds only that book. It
 * then opens the shelf activity and clicks the cell through the fragment's item listener. Later it
 * pauses through PluginRely, idling the main looper after each step so posted work runs before the
 * asserts.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.misc.BookShelf;
import bookshelf.BookShelfManager;

@RunWith(RobolectricTestRunner.class)
public class ShelfListenTest {

    @Test
    public void tappingAnAudioBookPlaysItAndThePausePausesIt() {
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deleting every stored book first makes the audio book the only cell, found at index 0
        // below.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        BookShelfManager.getInstance().reset();
        BookItem audio = new BookItem(new File(RuntimeEnvironment.getApplication().getFilesDir(), "7001").getAbsolutePath());
        audio.mName = "三国演义（有声）";
        audio.mType = 26;
        audio.mResourceType = 26;
        audio.mBookID = 7001;
        audio.mClass = DBAdapter.CLASS_SHELF;
        assertTrue(DBAdapter.getInstance().insertBook(audio) >= 0);
        BookShelf.getInstance().notifyShelfChanged();
        final List<Integer> heard = new ArrayList<>();
        // Each state the player reports is appended in order, so the last entry reflects the
        // latest change and is checked after the pause.
        PluginRely.addPlayStateCallback(new PluginRely.OnPlayStateChangedListener() {
            @Override
            public void onPlayerStateChanged(Bundle info, int state) {
                heard.add(state);
            }
        });

        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        activity.mMainTabFragment.setPosition(0);
        BookShelfFragment shelf = (BookShelfFragment) activity.mMainTabFragment.getFragment(0);
        ShadowLooper.idleMainLooper();
        // Pages.find hands back a BookImageView from the grid. With one book on the shelf, that is
        // the audio book's cell.
        shelf.itemClickListener.onItemClick(0, Pages.find(shelf.gridShelf, BookImageView.class));
        ShadowLooper.idleMainLooper();

        // The test expects state 3 after the tap and 4 after the pause. Both must also reach the
        // registered listener.
        assertEquals(3, PluginRely.getPlayStateClub());
        assertEquals(7001, PluginRely.getCurPlayTaskerClub().getInt("mBookId"));
        assertTrue(heard.contains(3));
        // the album's cover and the title bar's play trend show it playing
        assertTrue(Pages.find(shelf.gridShelf, BookImageView.class).getChildHolderAt(0).isPlaying);
        assertTrue(shelf.playTrendsView.mPlaying);

        PluginRely.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(4, PluginRely.getPlayStateClub());
        assertEquals(Integer.valueOf(4), heard.get(heard.size() - 1));
        assertFalse(Pages.find(shelf.gridShelf, BookImageView.class).getChildHolderAt(0).isPlaying);
        assertFalse(shelf.playTrendsView.mPlaying);
    }
}
