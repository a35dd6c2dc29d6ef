/*
 * Checks the sign card of the shelf's recommended-book row. In free mode, with sign info set,
 * updateWelfare(11111) shows the digest layout carrying that info and keeps the content view as
 * the first child. A tap on the card opens the sign web page, and updateWelfare(0) hides the card.
 * The After method sets the free-control singleton back to normal mode.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import free.FreeModeInfo;

@RunWith(RobolectricTestRunner.class)
public class ShelfRecBookParentViewTest {

    @After
    public void leaveFreeMode() {
        // the mode is kept by a singleton that outlives the test
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_NORMAL));
    }

    @Test
    public void theSignCardShowsTheSignInfoAndOpensTheSignPage() {
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_FREE));
        SignManager.getInstance().setSignInfo("已连签3天");
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        ShelfRecBookParentView row = new ShelfRecBookParentView(host);
        TextView book = new TextView(host);
        book.setText("三体");
        row.setContentView(book);

        row.updateWelfare(11111);
        assertEquals(View.VISIBLE, row.getDigestLayout().getVisibility());
        assertNotNull(findText(row.getDigestLayout(), "已连签3天"));
        assertEquals(book, row.getChildAt(0));

        // Resetting the last click time keeps the tap from being dropped as coming too soon after
        // an earlier one.
        Util.resetLastClickTime();
        row.getDigestLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment opened = host.getCoverFragmentManager().getTopFragment();
        assertEquals(WebFragment.class, opened.getClass());
        // Only part of the url is checked: the sign path carrying source=bookshelf.
        assertTrue(opened.getArguments().getString("url").contains("/zyuc/sign/index?source=bookshelf"));

        row.updateWelfare(0);
        assertEquals(View.GONE, row.getDigestLayout().getVisibility());
    }
}
