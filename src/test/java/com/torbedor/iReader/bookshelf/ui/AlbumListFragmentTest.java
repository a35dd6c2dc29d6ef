/*
 * Starts AlbumListFragment inside an ActivityBase with two books passed as arguments. It checks
 * that the title and the books are listed, and that tapping the first row opens a WebFragment on
 * that book's url.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReaderFree.R;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {

    /**
     * Builds a book bean with id, name, a description derived from the name, and the detail url
     * the row should open.
     */
    private static ShelfRecBookData.BooksBean book(int id, String name, String url) {
        ShelfRecBookData.BooksBean book = new ShelfRecBookData.BooksBean();
        book.setId(id);
        book.setName(name);
        book.setDesc(name + "的简介");
        book.setUrl(url);
        return book;
    }

    @Test
    public void listsTheAlbumsBooksAndATapOpensTheBooksPage() {
        ArrayList<ShelfRecBookData.BooksBean> books = new ArrayList<>();
        books.add(book(11, "三体", "https://book.example/detail?bid=11"));
        books.add(book(12, "围城", "https://book.example/detail?bid=12"));
        Bundle args = new Bundle();
        // The fragment reads its list from the "ALLBUM_LIST" argument as a serializable ArrayList.
        args.putSerializable("ALBUM_LIST", books);
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        AlbumListFragment page = new AlbumListFragment();
        page.setArguments(args);
        host.getCoverFragmentManager().startFragment(page);
        // Idling lets the fragment's view be created; the layout pass after it makes the
        // RecyclerView bind rows so holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        layout(page.getView());

        assertNotNull(findText(page.getView(), "专属书单"));
        assertNotNull(findText(page.getView(), "围城"));
        ((RecyclerView) page.findViewById(R.id.rlv_album)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the posted work of the tap that opened the new page.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment opened = host.getCoverFragmentManager().getTopFragment();
        assertEquals(WebFragment.class, opened.getClass());
        // Row 0 is 三体, so its url is passed to WebFragment under "url".
        assertEquals("https://book.example/detail?bid=11", opened.getArguments().getString("url"));
    }
}
