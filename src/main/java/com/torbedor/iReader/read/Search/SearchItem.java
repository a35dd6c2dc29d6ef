package com.torbedor.iReader.read.Search;

/**
 * 书内搜索找到的一处
 */
public class SearchItem {

    /**
     * 找到的文字开始的位置
     */
    public String mSearchPositionS;

    public SearchItem(String positionS) {
        mSearchPositionS = positionS;
    }
}
