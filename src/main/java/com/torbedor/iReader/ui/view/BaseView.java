/*
 * Lets a view receive the presenter of type P that drives it.
 */
package com.torbedor.iReader.ui.view;

public interface BaseView<P> {
    void setPresenter(P presenter);
}
