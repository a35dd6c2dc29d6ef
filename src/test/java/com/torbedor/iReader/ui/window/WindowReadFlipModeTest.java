/*
 * Checks the flip-mode window for a book whose isScrollForbidden returns true. After
 * setPageItemSelector(3), the page option ends selected, the scroll option unselected, and the
 * scroll option drawn at 0.4 alpha.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import k8.BookContent;

@RunWith(RobolectricTestRunner.class)
public class WindowReadFlipModeTest {

    /**
     * Shows the window through the activity's mControl under id 900000001, then applies the saved
     * effect mode, so the test's later call changes the selection from the user's setting.
     */
    private WindowReadFlipMode open(ReaderHost activity, BookContent book) {
        WindowReadFlipMode window = new WindowReadFlipMode(activity, book, false);
        activity.mControl.show(900000001, window);
        window.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
        return window;
    }

    @Test
    public void aBookThatCannotScrollShowsThePageModeAndADimmedScrollOption() {
        ReaderHost activity = Robolectric.buildActivity(ReaderHost.class).setup().get();
        // An anonymous subclass overrides only isScrollForbidden, so everything else behaves as
        // for a plain book file.
        BookContent noScroll = new BookContent(new BookItem("/sdcard/b.epub")) {
            @Override
            public boolean isScrollForbidden() {
                return true;
            }
        };
        WindowReadFlipMode window = open(activity, noScroll);

        // The value 3 is passed as is, and the assertions expect the page option to be the one
        // selected.
        window.setPageItemSelector(3);

        assertTrue(window.pageEffectPageView.isSelected());
        assertFalse(window.pageEffectScrollView.isSelected());
        assertEquals(0.4f, window.pageEffectScrollView.getAlpha(), 0.001f);
    }
}
