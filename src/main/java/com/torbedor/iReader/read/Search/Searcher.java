package com.torbedor.iReader.read.Search;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;

public class Searcher {

    public interface OnSearchListener {

        void onSearchStart();

        void onSearchChange();

        void onSearchComplete(boolean ended, boolean success);
    }

    private final LayoutCore mCore;
    private OnSearchListener mListener;
    private String mKeywords;
    private final ArrayList<SearchItem> mResults = new ArrayList<>();
    private int mSelectPosition = -1;

    public Searcher(LayoutCore core) {
        mCore = core;
    }

    public void setListener(OnSearchListener listener) {
        mListener = listener;
    }

    public String getSearchKeywords() {
        return mKeywords;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    public void gotoNextPage() {
        gotoResult(mSelectPosition + 1);
    }

    public void gotoPrevPage() {
        gotoResult(mSelectPosition - 1);
    }

    private void gotoResult(int position) {
        if (position < 0 || position >= mResults.size()) {
            return;
        }
        mSelectPosition = position;
        mCore.enterSearchHighlight(mKeywords);
        mCore.onGotoPosition(mResults.get(position).mSearchPositionS);
    }

    public void exit() {
        mCore.exitSearchHighlight();
    }

    public void reset() {
        mKeywords = null;
        mResults.clear();
        mSelectPosition = -1;
        if (mListener != null) {
            mListener.onSearchChange();
        }
    }
}
