package shelfview;

import signbar.SignData;

/**
 * 书架页（BookShelfFragment、BaseFAVFragment）对外的视图接口。两种书架页各自只有其中一部分，
 * 没有的那部分什么也不做。
 */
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
