/*
 * Builds a ViewPager whose adapter shows the bookshelf's currently selected books. The pager is
 * the panel's content view, and the dismiss listener is passed straight to the adapter.
 */
package bookdetail;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailPagerAdapter;

import java.util.ArrayList;

import bookshelf.BookShelfManager;

public class BookDetailPanel {

    private final ViewPager mPager;
    private final BookDetailPagerAdapter mAdapter;

    public BookDetailPanel(Activity activity) {
        mPager = new ViewPager(activity);
        // The selected values are copied into a new list at construction, so later changes to the
        // selection do not reach this panel.
        mAdapter = new BookDetailPagerAdapter(new ArrayList<>(BookShelfManager.getInstance().getSelectedMap().values()));
        mPager.setAdapter(mAdapter);
    }

    public View getContentView() {
        return mPager;
    }

    public void setDismissListener(BookDetailPagerAdapter.OnDismissListener listener) {
        mAdapter.setDismissListener(listener);
    }
}
