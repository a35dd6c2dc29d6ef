/*
 * Drives the update flow against the local server: the shelf part offers version 80002057 with a
 * small byte array as its package, and then the shelf is started. One test confirms the update
 * dialog and waits for the download to land. The other opens the app page through a link and reads
 * the page that the web view was told to load.
 */
package d6;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateManagerTest {

    @Test
    public void anUpdateTheServerOffersIsShownAtTheStartAndDownloadsOnConfirm() throws Exception {
        Pages.startServer();
        final byte[] apk = "a newer app".getBytes("UTF-8");
        // The offer is placed before startShelf, because the dialog is only waited for after the
        // shelf has started.
        ShelfPart.current().offerUpdate(80002057, apk);
        Pages.startShelf();
        until(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本") != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        findText(offer.getWindow().getDecorView(), "确定").performClick();
        final File folder = new File(FileDownloadConfig.getDownloadFullPath(""));
        // Waits until the download folder holds exactly one file of the offered length, then
        // compares the contents byte for byte.
        until(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }

    @Test
    public void theAppPageNamesTheVersionTheServerOffers() throws Exception {
        Pages.startServer();
        ShelfPart.current().offerUpdate(80002057, "a newer app".getBytes("UTF-8"));
        ActivityBookShelf shelf = Pages.startShelf();

        // the app page's link, as a jump hands it to the shelf
        shelf.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("local://SoftPage")).putExtra("URL", ""));
        until(() -> shelf.getCoverFragmentManager().getTopFragment() instanceof WebFragment);
        String url = shadowOf(((WebFragment) shelf.getCoverFragmentManager().getTopFragment()).getWebView()).getLastLoadedUrl();
        // The page is fetched separately because the shadow web view only records the URL it was
        // asked to load.
        String page = Pages.fetch(url, "");
        // The page text is the failure message, so a mismatch shows what came back.
        assertTrue(page, page.contains("发现新版本 80002057"));
    }
}
