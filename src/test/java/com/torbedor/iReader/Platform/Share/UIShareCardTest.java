/*
 * Robolectric tests for the share card shown when a note is shared through Share.onShare. note()
 * builds a MessageReqNote with a quote, book details and a temp cover file. The first test checks
 * that the card dialog opens with four card styles and shows the quote and book name on its first
 * page. It then follows the share button to the UIShare sheet and one target, expecting a chooser
 * around a text intent holding the quote and the card closed. The second test checks that cancel
 * closes the card and starts nothing.
 */
package com.torbedor.iReader.Platform.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.SharePageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UIShareCardTest {

    private MessageReqNote note(Activity activity) throws Exception {
        // Each call makes an empty temp file for the cover, so mIconPath points at a file that
        // exists.
        File cover = File.createTempFile("cover", ".jpg");
        MessageReqNote req = new MessageReqNote("书摘", "山不在高，有仙则名。", "", ShareUtil.getPosReading(),
                ShareUtil.getTypeNote(), "");
        // The share type and the book fields the card displays are set after construction.
        req.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        req.mBookName = "陋室铭";
        req.mAuthor = "刘禹锡";
        req.mBookId = "1001";
        req.mChapterId = "3";
        req.mIconPath = cover.getAbsolutePath();
        req.mImageURL = "";
        return req;
    }

    @Test
    public void sharingANoteShowsTheCardAndSendsItToTheAppsOfTheDevice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Share.getInstance().onShare(activity, ShareEnum.NOTE, note(activity), new ShareStatus());
        // Runs queued main-looper work before the latest dialog is read.
        ShadowLooper.idleMainLooper();

        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UIShareCard);
        assertTrue(card.isShowing());
        ViewPager pager = (ViewPager) card.findViewById(R.id.share_book_viewpager);
        assertEquals("four card styles", 4, pager.getAdapter().getCount());
        // mViews holds the card pages, and the first one shows the quote in digestView.
        SharePageView page = (SharePageView) ((UIShareCard) card).mViews.get(0);
        assertEquals("山不在高，有仙则名。", page.digestView.getText().toString());
        assertEquals("陋室铭", ((TextView) page.findViewById(R.id.id_book_name)).getText().toString());

        card.findViewById(R.id.tv_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof UIShare);
        // Picking a target in the sheet is expected to start a chooser activity on the host
        // activity.
        sheet.findViewById(R.id.share_to_weixin).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and its text must contain the
        // quote.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("山不在高，有仙则名。"));
        assertFalse("choosing a target closes the card", card.isShowing());
    }

    @Test
    public void cancelClosesTheCardWithoutSharing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Share.getInstance().onShare(activity, ShareEnum.NOTE, note(activity), new ShareStatus());
        Dialog card = ShadowDialog.getLatestDialog();

        card.findViewById(R.id.tv_cancel).performClick();

        assertFalse(card.isShowing());
        // No activity was started, so nothing was shared.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
