package com.torbedor.iReader.read.ui;

/**
 * Redraws the reader's page on the main thread after the engine changed the range start..end of it
 * (enable: the range is marked, else unmarked).
 */
public class UiUpdateTask implements Runnable {

    private final BookBrowserFragment mFragment;
    private final int mStart;
    private final int mEnd;
    private final boolean mEnable;

    public UiUpdateTask(BookBrowserFragment fragment, int start, int end, boolean enable) {
        mFragment = fragment;
        mStart = start;
        mEnd = end;
        mEnable = enable;
    }

    @Override
    public void run() {
        if (mFragment.getActivity() != null && mEnd >= mStart) {
            mFragment.refreshBookView();
        }
    }
}
