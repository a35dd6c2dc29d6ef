package com.torbedor.iReader.bookshelf.ui;

/**
 * The shelf tab's container page in the main screen.
 */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {
}
