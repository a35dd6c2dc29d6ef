/*
 * Builds one vertical page per ShelfRecBookData, listing each book's name as a TextView, and marks
 * the page at the selected position as selected. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page. setSelectedPosition does not notify, so a new
 * selection shows only when pages are rebuilt.
 */
package com.torbedor.iReader.bookshelf.rec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;

import java.util.ArrayList;
import java.util.List;

public class ShelfRecBookPagerAdapter extends PagerAdapter {

    /**
     * setData copies the entries in, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<ShelfRecBookData> mData = new ArrayList<>();
    /**
     * -1 matches no position, so no page is selected until a position is set.
     */
    private int mSelectedPosition = -1;

    public void setData(List<ShelfRecBookData> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public void setFreeMode(boolean freeMode) {
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // The selection is read only when a page is built.
        page.setSelected(position == mSelectedPosition);
        // A group with a null book list gives an empty page.
        List<ShelfRecBookData.BooksBean> books = mData.get(position).getBooks();
        if (books != null) {
            for (ShelfRecBookData.BooksBean book : books) {
                TextView name = new TextView(container.getContext());
                name.setText(book.getName());
                page.addView(name);
            }
        }
        container.addView(page);
        // The page itself is the key object, which is why isViewFromObject compares identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
