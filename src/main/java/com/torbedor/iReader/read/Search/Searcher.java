/*
 * Runs keyword searches through LayoutCore, keeps the hits as SearchItems and steps through them
 * one at a time. search must come before navigation: it fills the list and resets the selection to
 * -1, so the first gotoNextPage lands on index 0. The listener calls happen synchronously on the
 * calling thread: start first, then change and complete once the list is filled.
 */
package com.torbedor.iReader.read.Search;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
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
    /**
     * -1 means nothing is selected yet. search and reset both restore it.
     */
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

    public ArrayList<SearchItem> getResults() {
        return mResults;
    }

    // Asks the engine where the book holds the words and lists those places.
    public void search(String keywords) {
        // The completion call always passes ended as true, and success is true only when at least
        // one hit was found.
        if (mListener != null) {
            mListener.onSearchStart();
        }
        mKeywords = keywords;
        mResults.clear();
        mSelectPosition = -1;
        for (JNIPositionContent hit : mCore.search(keywords)) {
            mResults.add(new SearchItem(hit.posStart, hit.content));
        }
        if (mListener != null) {
            mListener.onSearchChange();
            mListener.onSearchComplete(true, !mResults.isEmpty());
        }
    }

    /**
     * Not range-checked. With 3 results and a value of 10, next asks for 11 and previous for 9,
     * and gotoResult ignores both.
     */
    public void setSelectPosition(int position) {
        mSelectPosition = position;
    }

    public void gotoNextPage() {
        gotoResult(mSelectPosition + 1);
    }

    public void gotoPrevPage() {
        gotoResult(mSelectPosition - 1);
    }

    /**
     * An out-of-range target leaves the selection unchanged, so stepping past either end does
     * nothing. For example, at index 2 of 3 results, next asks for 3 and returns. Each valid move
     * turns highlighting on again before jumping to the hit's start position.
     */
    private void gotoResult(int position) {
        if (position < 0 || position >= mResults.size()) {
            return;
        }
        mSelectPosition = position;
        mCore.enterSearchHighlight(mKeywords);
        mCore.onGotoPosition(mResults.get(position).mSearchPositionS);
    }

    /**
     * Turns off highlighting but keeps the results and the selection, unlike reset.
     */
    public void exit() {
        mCore.exitSearchHighlight();
    }

    /**
     * Clears the search state without leaving highlight mode and sends only the change callback.
     */
    public void reset() {
        mKeywords = null;
        mResults.clear();
        mSelectPosition = -1;
        if (mListener != null) {
            mListener.onSearchChange();
        }
    }
}
