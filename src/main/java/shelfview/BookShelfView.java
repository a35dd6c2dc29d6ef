/*
 * Shelf view contract where every method has a default: void methods do nothing and
 * isHeadScrolledDown reports false.
 */
package shelfview;

import signbar.SignData;

public interface BookShelfView {

    default void startGuide() {
    }

    default boolean isHeadScrolledDown() {
        return false;
    }

    default void showMenuTips() {
    }

    default void resetHead() {
    }

    default void onClickSign(SignData data) {
    }

    default void onUpate(SignData data) {
    }
}
