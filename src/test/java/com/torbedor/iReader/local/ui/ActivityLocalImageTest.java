/*
 * Robolectric tests for ActivityLocalImage, the screen that lists a folder's pictures and lets one
 * be chosen as the reading background. folder() builds a "pictures" directory with two image
 * files, one text file and an empty "trips" subfolder. open() launches the activity on a given
 * folder, and names() collects the file names that the adapter shows. The tests check which
 * entries are listed, that choosing a picture stores it in the shared ConfigMgr read config and
 * sets RESULT_OK, and that the back control moves from a subfolder to its parent.
 */
package com.torbedor.iReader.local.ui;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLocalImageTest {

    /**
     * mkdirs on "trips" also creates "pictures", so the files can be written straight after; each
     * file gets one byte, so none is empty.
     */
    private static File folder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "pictures");
        new File(folder, "trips").mkdirs();
        for (String name : new String[]{"a.jpg", "b.PNG", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(1);
            out.close();
        }
        return folder;
    }

    private static ActivityController<ActivityLocalImage> open(File folder) {
        // "BookPath" is left empty; "openPath" is the folder shown first.
        Intent intent = new Intent().putExtra("BookPath", "").putExtra("openPath", folder.getPath());
        return Robolectric.buildActivity(ActivityLocalImage.class, intent).setup();
    }

    private static List<String> names(ActivityLocalImage page) {
        List<String> names = new ArrayList<>();
        // getItems() can be null before the listing loads, so callers wait for a non-null value
        // first.
        for (FileItem item : page.fileAdapter.getItems()) {
            names.add(item.mFileName);
        }
        return names;
    }

    @Test
    public void listsTheFoldersPicturesAndSubFoldersOnly() throws Exception {
        File folder = folder();
        final ActivityLocalImage page = open(folder).get();
        // Three entries are expected: a.jpg, b.PNG and trips; notes.txt is filtered out, and the
        // upper-case extension is still accepted.
        until(() -> page.fileAdapter.getItems() != null && page.fileAdapter.getCount() == 3);

        List<String> names = names(page);
        assertTrue(names.contains("a.jpg"));
        assertTrue(names.contains("b.PNG"));
        assertTrue(names.contains("trips"));
        // The path label shows the opened folder.
        assertEquals(folder.getPath(), String.valueOf(((TextView) page.findViewById(R.id.local_path)).getText()));
    }

    @Test
    public void choosingAPictureMakesItTheReadingBackground() throws Exception {
        File folder = folder();
        ActivityController<ActivityLocalImage> controller = open(folder);
        final ActivityLocalImage page = controller.get();
        until(() -> page.fileAdapter.getItems() != null && page.fileAdapter.getCount() == 3);
        // The index is looked up by name because the tests never assert the adapter's order.
        int position = names(page).indexOf("a.jpg");

        // With a null convertView a fresh row is built for this position, so the click reaches
        // this picture's own button.
        View row = page.fileAdapter.getView(position, null, page.listView);
        row.findViewById(R.id.defualt_compoundButton).performClick();
        // Work posted by the click runs before the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        page.finish();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The background settings are read from the ConfigMgr singleton, not from the activity.
        assertTrue(ConfigMgr.getInstance().getReadConfig().mUseBgImg);
        assertEquals(new File(folder, "a.jpg").getPath(), ConfigMgr.getInstance().getReadConfig().mBgImgPath);
    }

    @Test
    public void backFromASubFolderGoesUpToItsParent() throws Exception {
        File folder = folder();
        // The activity opens directly in the subfolder; trips is empty, so the wait needs only a
        // loaded list, not a count.
        final ActivityLocalImage page = open(new File(folder, "trips")).get();
        until(() -> page.fileAdapter.getItems() != null);

        page.findViewById(R.id.local_back).performClick();
        // The test waits until both currentPath and the reloaded listing match the parent, so the
        // label is checked only after the list has been refreshed.
        until(() -> folder.getPath().equals(page.currentPath) && page.fileAdapter.getItems() != null
                && page.fileAdapter.getCount() == 3);

        assertEquals(folder.getPath(), String.valueOf(((TextView) page.findViewById(R.id.local_path)).getText()));
    }
}
