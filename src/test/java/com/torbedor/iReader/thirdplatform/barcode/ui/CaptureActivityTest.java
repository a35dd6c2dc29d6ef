/*
 * Feeds generated barcodes to the scanner activity as if they came from its camera, and checks
 * what each kind of content leads to. The scanning helper grants the camera, builds the activity
 * and fires the preview surface's callbacks so decoding can start. show renders a code into a
 * grayscale preview frame and posts it to the decode thread's handler. The ISBN and book-list
 * cases answer through the local server's shelf and store parts; plain text, links and lists end
 * in a started activity, a dialog or database rows.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import server.LocalServer;
import server.ShelfPart;
import server.StorePart;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Side in pixels of both the preview surface and every generated code, so each code fills one
     * frame exactly.
     */
    private static final int SIZE = 240;

    private CaptureActivity scanning() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The fake holder's callbacks are called by hand, first created and then changed to the
        // frame size, as a real surface would report them.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.previewSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, SIZE, SIZE);
        }
        return activity;
    }

    private static byte[] frame(BitMatrix matrix) {
        // A YUV 4:2:0 buffer: the first SIZE*SIZE bytes are the luminance plane and the extra half
        // holds chroma, left at zero. For 240 that is 57600 plus 28800, 86400 bytes.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Dark modules become 0 and light ones 255, so only brightness carries the code.
                frame[y * SIZE + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    private void show(CaptureActivity activity, String text) throws Exception {
        show(activity, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE));
    }

    private void show(CaptureActivity activity, BitMatrix code) {
        // The frame goes straight to the decode thread's handler with width and height as arg1 and
        // arg2, bypassing the camera.
        Message.obtain(activity.decodeThread.getHandler(), 7005, SIZE, SIZE, frame(code)).sendToTarget();
    }

    @Test
    public void anIsbnShowsTheBookTheServerFindsForIt() throws Exception {
        Pages.startServer();
        ShelfPart.current().addBook(31, "三体", "刘慈欣");
        // The server maps this ISBN to book 31; the EAN-13 barcode carries the same digits.
        ShelfPart.current().setIsbn(31, "9787536692930");
        final CaptureActivity activity = scanning();

        show(activity, new EAN13Writer().encode("9787536692930", BarcodeFormat.EAN_13, SIZE, SIZE));
        // The scanner shows the server's answer in a WebFragment, whose page must hold the book's
        // title and author.
        until(() -> activity.getCoverFragmentManager().getTopFragment() instanceof WebFragment);

        String url = shadowOf(((WebFragment) activity.getCoverFragmentManager().getTopFragment()).getWebView()).getLastLoadedUrl();
        assertTrue(Pages.send(url.substring(LocalServer.baseUrl().length())).contains("<p>三体</p><p>刘慈欣</p>"));
    }

    @Test
    public void plainTextIsShownOnTheResultPage() throws Exception {
        CaptureActivity activity = scanning();
        final Application application = RuntimeEnvironment.getApplication();
        // Clearing earlier starts means the first started activity seen is the one the scan
        // caused.
        shadowOf(application).clearNextStartedActivities();

        show(activity, "hello scanner");
        until(() -> shadowOf(application).peekNextStartedActivity() != null);

        Intent result = shadowOf(application).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hello scanner", result.getStringExtra("content"));
    }

    // the scanner, its camera held before the code that a page shows
    public static CaptureActivity scan(String text) throws Exception {
        // A fresh instance gives other tests access to the private scanning and show helpers.
        CaptureActivityTest camera = new CaptureActivityTest();
        CaptureActivity activity = camera.scanning();
        camera.show(activity, text);
        return activity;
    }

    @Test
    public void aLinkIsOfferedForOpening() throws Exception {
        CaptureActivity activity = scanning();

        show(activity, "https://example.org/book");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "扫描到链接：https://example.org/book，是否打开？"));
        // The scan stays in DONE while the dialog waits for an answer.
        assertEquals(CaptureActivity.ScanState.DONE, activity.currentScanState);
    }

    @Test
    public void aCodeWhoseAnswerListsTwoBooksPutsBothOnTheShelf() throws Exception {
        Pages.startServer();
        ShelfPart.current().addBook(9201, "三体", "刘慈欣");
        ShelfPart.current().addBook(9202, "球状闪电", "刘慈欣");
        // The local database is emptied so both rows found later can only come from this scan.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        CaptureActivity activity = scanning();

        // A QR code holding the server's book-list address with two ids.
        show(activity, LocalServer.baseUrl() + StorePart.QR_BOOKS + "?bids=9201,9202");
        // the answer's dialog, after the progress dialog of the request
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫描到《三体》等2本书，是否加入书架？") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "确定").performClick();

        until(() -> DBAdapter.getInstance().queryBookID(9201) != null && DBAdapter.getInstance().queryBookID(9202) != null);
        assertEquals("球状闪电", DBAdapter.getInstance().queryBookID(9202).mName);
    }
}
