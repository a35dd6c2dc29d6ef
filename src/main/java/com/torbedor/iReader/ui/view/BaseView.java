package com.torbedor.iReader.ui.view;

/**
 * A screen that a presenter drives.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
