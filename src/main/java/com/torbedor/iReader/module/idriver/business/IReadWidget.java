/*
 * Contract for a widget shown while reading: it is bound to a book's data, name and file,
 * refreshed, told of paging, configuration and multi-window changes, and shows or hides a pendant
 * view.
 */
package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

public interface IReadWidget {

    void initDataManager(String bookId, int bookDataType);

    void setBookName(String bookName);

    void setFileName(String fileName);

    void refresh(int mode);

    void onPaging();

    void onConfigurationChanged(Configuration newConfig);

    void onCustomMultiWindowChanged(boolean isInMultiWindowMode);

    void showReadingPendantView();

    void hideReadingPendantView();

    void closeMenu();

    void finish();
}
