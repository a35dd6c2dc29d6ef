/*
 * Drives the price-reminder page against a local server. Setup starts the server, gives it one
 * reduced-price book and builds a host activity, and each test opens the page through the host's
 * cover fragment manager. The first test checks the row's texts and that a tap opens the book's
 * url in a web page. The second makes the server answer with an error code and checks the error
 * view. It then resets the server, adds another book and taps the error view so the page asks
 * again.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.layout;
import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.view.PriceRemindItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReaderFree.R;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;
import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class PriceRemindFragmentTest {

    private ActivityBase host;

    @Before
    public void serverWithAReducedBook() throws Exception {
        startServer();
        // The row's texts come from these fields: price 12.9 shows as 现价：12 and remindPrice 3 as
        // 已降价3, as the first test asserts.
        ShelfPart.current().addPriceRemind(new JSONObject().put("bookId", 11).put("bookName", "三体").put("pic", "")
                .put("price", 12.9).put("remindPrice", 3).put("isAsset", false).put("buyStr", "{\"Action\":\"buy\"}")
                .put("readStr", "{\"Action\":\"read\"}").put("url", "https://book.example/detail?bid=11"));
        // the page ignores taps that come quicker than a person taps
        Util.resetLastClickTime();
        host = Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    /**
     * Idling the main looper after startFragment lets the fragment's posted work run before the
     * caller looks at its views.
     */
    private PriceRemindFragment open() {
        PriceRemindFragment page = new PriceRemindFragment();
        host.getCoverFragmentManager().startFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Waits for the adapter to report one item, then lays out the root view so the RecyclerView
     * creates its view holders. It then takes the row view held at adapter position 1.
     */
    private static PriceRemindItem row(final PriceRemindFragment page) throws Exception {
        until(() -> page.adapter.getItemCount() == 1);
        layout(page.rootView);
        return (PriceRemindItem) page.recyclerView.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void listsTheReducedBooksAndATapOpensTheBooksPage() throws Exception {
        PriceRemindFragment page = open();
        PriceRemindItem item = row(page);

        assertNotNull(findText(page.rootView, "降价提醒"));
        assertNotNull(findText(page.rootView, "书架上的书降价时，会在这里提醒你"));
        assertEquals("三体", String.valueOf(item.nameView.getText()));
        assertEquals("现价：12", String.valueOf(item.priceView.getText()));
        assertEquals("已降价3", String.valueOf(item.remindView.getText()));
        assertEquals("立即购买", String.valueOf(item.actionView.getText()));

        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment opened = host.getCoverFragmentManager().getTopFragment();
        assertEquals(WebFragment.class, opened.getClass());
        // The url field handed to the server reaches the web page unchanged as its url argument.
        assertEquals("https://book.example/detail?bid=11", opened.getArguments().getString("url"));
    }

    @Test
    public void aFailedRequestShowsTheErrorAndATapAsksAgain() throws Exception {
        // A handler registered for the price-remind path replaces the server's normal answer. A
        // body with code 500 makes the page show its empty view and hide the list.
        LocalServer.register(ShelfPart.PRICE_REMIND, new LocalServer.Handler() {
            @Override
            public LocalServer.Answer handle(LocalServer.Request request) throws Exception {
                return LocalServer.Answer.json(new JSONObject().put("code", 500).put("msg", "busy"));
            }
        });
        final PriceRemindFragment page = open();
        until(() -> page.emptyView.getVisibility() == View.VISIBLE);
        assertNotNull(findText(page.emptyView, "网络异常，点击重试"));
        assertEquals(View.GONE, page.recyclerView.getVisibility());

        // reset drops the failing handler so the retry is served normally. The new book has price
        // 0, which the row shows as 免费.
        LocalServer.reset();
        ShelfPart.current().addPriceRemind(new JSONObject().put("bookId", 12).put("bookName", "围城").put("price", 0));
        page.findViewById(R.id.error_view).performClick();

        assertEquals("免费", String.valueOf(row(page).priceView.getText()));
        assertEquals(View.GONE, page.emptyView.getVisibility());
        assertEquals(View.VISIBLE, page.recyclerView.getVisibility());
    }
}
