package com.torbedor.iReader.read.Search;

public class SearchItem {

    public String mSearchPositionS;

    public SearchItem(String positionS) {
        mSearchPositionS = positionS;
    }
}
