/*
 * Robolectric tests for LocalBookFragment, run against files that the tests write under the
 * emulated external storage directory. The first test checks that a folder's single .txt file is
 * listed, and that importing it through the bottom bar and a confirmation dialog leaves a shelf
 * record. The second test checks that sorting by name puts header rows among the file rows. Both
 * tests create their files before calling open(), because open() only returns once the fragment's
 * adapter has at least one row.
 */
package com.torbedor.iReader.local.filelocal;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalBookFragmentTest {

    @Test
    public void listsAFoldersBookFilesAndImportsThemToTheShelf() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "books");
        folder.mkdirs();
        File book = new File(folder, "三体.txt");
        FileOutputStream out = new FileOutputStream(book);
        // The content is written as UTF-8; the shelf name asserted below comes from the file name,
        // not from this text.
        out.write("第一章 科学边界".getBytes("UTF-8"));
        out.close();
        // open() returns only after the adapter holds rows, so the counts below are read after the
        // folder has been listed.
        LocalBookFragment page = open(folder);

        assertEquals(1, page.localAdapter.getCount());
        assertEquals("三体.txt", page.localAdapter.getItem(0).mFileName);

        page.bottomLayout.getLeftButton().performClick();
        // The import button is expected to become enabled only after the bottom bar's left button
        // is clicked, so the test waits for that state before clicking it.
        until(() -> page.bottomLayout.getImportButton().isEnabled());
        page.bottomLayout.getImportButton().performClick();
        // Import asks for confirmation first; the dialog's "确定" button is found by its text and
        // clicked.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        findText(confirm.getWindow().getDecorView(), "确定").performClick();
        // The import finishes asynchronously, so the database is polled by the file's full path
        // until a record appears.
        until(() -> DBAdapter.getInstance().queryBook(book.getPath()) != null);

        BookItem onShelf = DBAdapter.getInstance().queryBook(book.getPath());
        // The shelf name is the file name without its ".txt" extension.
        assertEquals("三体", onShelf.mName);
    }

    @Test
    public void sortedByNameTheBooksOfEachInitialStandUnderOneHeader() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "sorted");
        folder.mkdirs();
        for (String name : new String[]{"北京.txt", "安娜.txt", "白鹿原.txt", "阿Q.txt"}) {
            // Empty files, created in an order that differs from the expected sorted order.
            new FileOutputStream(new File(folder, name)).close();
        }
        LocalBookFragment page = open(folder);

        // The menu opens as a dialog, and "按名称" is picked from it.
        page.onMenuOpened();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "按名称").performClick();

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < page.localAdapter.getCount(); i++) {
            rows.add(page.localAdapter.getItem(i).mFileName);
        }
        // Header rows are items of the same adapter, so four files give six rows: "A" comes before
        // 安娜.txt and 阿Q.txt, and "B" comes before 白鹿原.txt and 北京.txt.
        assertEquals(Arrays.asList("A", "安娜.txt", "阿Q.txt", "B", "白鹿原.txt", "北京.txt"), rows);
    }

    private static LocalBookFragment open(File folder) throws Exception {
        // The storage root is stored under "LastlocalRootPath" before the fragment starts.
        SPHelper.getInstance().setString("LastlocalRootPath", Environment.getExternalStorageDirectory().getPath());
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        final LocalBookFragment page = new LocalBookFragment();
        Bundle args = new Bundle();
        args.putInt("tab", 1);
        args.putString("Path", folder.getPath());
        page.setArguments(args);
        host.getCoverFragmentManager().startFragment(page);
        // The listing arrives after the fragment starts, so this waits for a non-empty adapter; an
        // empty folder would never satisfy it.
        until(() -> page.localAdapter != null && page.localAdapter.getCount() > 0);
        return page;
    }
}
