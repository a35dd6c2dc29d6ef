/*
 * Pairs the engine's position string for one search hit with its text excerpt. toString returns
 * the excerpt, so a list adapter that relies on toString shows the excerpt.
 */
package com.torbedor.iReader.read.Search;

public class SearchItem {

    public String mSearchPositionS;
    public String mContent;

    public SearchItem(String positionS, String content) {
        mSearchPositionS = positionS;
        mContent = content;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
