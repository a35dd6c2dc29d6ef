package d6;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.ui.fragment.Pages;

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
        ShelfPart.current().offerUpdate(80002057, apk);
        Pages.startShelf();
        until(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本") != null);

        Dialog offer = ShadowDialog.getLatestDialog();
        findText(offer.getWindow().getDecorView(), "确定").performClick();
        final File folder = new File(FileDownloadConfig.getDownloadFullPath(""));
        until(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }
}
