/*
 * Builds a scrolling page with a title and one checkbox for each shelf book that has a positive
 * bookId and is not finished. Each box shows and stores a per-book boolean in SPHelper under
 * "subscribe_" plus the id. isSubscribed reads the same key, so the page and other callers share
 * one setting. The list reflects the shelf at the moment the view is created.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class SubscribeMgrFragment extends BaseFragment {

    public static SubscribeMgrFragment newInstance() {
        return new SubscribeMgrFragment();
    }

    public static boolean isSubscribed(int bookId) {
        // An unset key reads as true, so a book counts as subscribed until its box is cleared.
        // Book 42 uses the key subscribe_42.
        return SPHelper.getInstance().getBoolean("subscribe_" + bookId, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel2(16);
        list.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getActivity());
        title.setText("追更提醒管理");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        list.addView(title);
        for (BookCoverManager.ShelfEntry entry : BookCoverManager.getInstance().getShelfItems()) {
            final BookItemHolder book = entry.book;
            // Null books, books without a positive id and finished books get no box.
            if (book == null || book.bookId <= 0 || book.finished) {
                continue;
            }
            CheckBox item = new CheckBox(getActivity());
            item.setText(book.name);
            // The checked state is set before the listener is attached, so building the list
            // writes nothing back.
            item.setChecked(isSubscribed(book.bookId));
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written at once; there is no separate save step.
                    SPHelper.getInstance().setBoolean("subscribe_" + book.bookId, isChecked);
                }
            });
            list.addView(item);
        }
        scrollView.addView(list);
        return scrollView;
    }
}
