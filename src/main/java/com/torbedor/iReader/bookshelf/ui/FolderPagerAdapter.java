package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.manager.BookCoverManager;

import java.util.ArrayList;

public class FolderPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private ArrayList<String> mFolderNames;
    private Object mPrimaryItem;

    public FolderPagerAdapter(Context context, ArrayList<String> folderNames) {
        mContext = context;
        mFolderNames = folderNames == null ? new ArrayList<String>() : folderNames;
    }

    public void setFolderNames(ArrayList<String> folderNames) {
        mFolderNames = folderNames == null ? new ArrayList<String>() : folderNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolderNames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String folderName = mFolderNames.get(position);
        ViewGridFolder grid = new ViewGridFolder(mContext);
        grid.setId(position);
        grid.setFolderName(folderName);
        grid.setAdapter(new BookshelfFolderAdapter(mContext, BookCoverManager.getInstance().getFolderBooks(folderName)));
        container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return grid;
    }

    // The pager makes its pages when it is laid out, after the shelf opened the folder: the current
    // page's grid gets the shelf's listeners once it is made.
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != mPrimaryItem) {
            mPrimaryItem = object;
            BookShelfFragment.refreshFolderTitle2(((FolderViewPager) container).bookShelfFragment);
        }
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
