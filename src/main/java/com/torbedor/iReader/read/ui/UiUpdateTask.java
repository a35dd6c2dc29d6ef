/*
 * A Runnable that asks the fragment to refresh its book view. It skips the refresh once the
 * fragment has no activity, or when end is less than start.
 */
package com.torbedor.iReader.read.ui;

public class UiUpdateTask implements Runnable {

    private final BookBrowserFragment mFragment;
    private final int mStart;
    private final int mEnd;

    public UiUpdateTask(BookBrowserFragment fragment, int start, int end, boolean enable) {
        mFragment = fragment;
        mStart = start;
        mEnd = end;
    }

    @Override
    public void run() {
        if (mFragment.getActivity() != null && mEnd >= mStart) {
            mFragment.refreshBookView();
        }
    }
}
