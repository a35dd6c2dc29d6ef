package com.torbedor.iReader.bookshelf.ui;

public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {
}
