/*
 * Tests the album page. Pictures is a ContentProvider that answers any query with three rows of
 * path and folder name taken from sPictures. Registered under MediaStore.AUTHORITY, it makes the
 * page group them into Camera with two pictures and Screenshots with one. The first test leaves it
 * unregistered and uses the camera prompt, then checks that the editor shows the captured picture.
 * The second test opens a folder, goes back, and picks a picture for the editor. After each test,
 * needCrop is reset.
 */
package com.torbedor.iReader.uploadicon;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import qb.PhotoAdapter;
import qb.UploadHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityUploadIconTest {

    /**
     * Static so the provider instance that Robolectric creates can read the files the test wrote;
     * the second test fills it before registering the provider.
     */
    private static File[] sPictures;

    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores selection and sort. MatrixCursor.addRow throws if the projection does not
            // have exactly two columns, to match the two values per row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPictures[0].getPath(), "Camera"});
            cursor.addRow(new Object[]{sPictures[1].getPath(), "Screenshots"});
            cursor.addRow(new Object[]{sPictures[2].getPath(), "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void noCropAfter() {
        UploadHelper.needCrop = false;
    }

    @Test
    public void aCameraPictureShowsInTheEditor() throws Exception {
        ActivityUploadIcon page = Robolectric.buildActivity(ActivityUploadIcon.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pictures is not registered in this test, and the prompt text is found and clicked to
        // start the camera.
        findText(page.getWindow().getDecorView(), "没有照片，点这里拍一张").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
        // the camera keeps its picture where it was asked to
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        // 80x60 makes the width check of 80 tell width apart from height.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data, since the picture was written to the output path.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

        // The editor is built from the intent the page started after the result.
        ActivityUploadIconEdit edit = Robolectric.buildActivity(ActivityUploadIconEdit.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(80, edit.imageView.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void showsTheFoldersThenAFoldersPicturesAndSendsAPickedOneToTheEditor() throws Exception {
        sPictures = new File[3];
        for (int i = 0; i < 3; i++) {
            sPictures[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(sPictures[i]);
            // One byte per file; only the paths and the folder names matter to the grid.
            out.write(i);
            out.close();
        }
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ActivityUploadIcon page = Robolectric.buildActivity(ActivityUploadIcon.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = page.gridView;
        // Without a layout the GridView creates no children for getChildAt.
        layout(grid);

        // Three rows group into two folders: Camera holds rows 0 and 2, and Screenshots holds row
        // 1.
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(findText(grid, "Camera（2）"));
        assertNotNull(findText(grid, "Screenshots（1）"));

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(grid);
        assertEquals(PhotoAdapter.class, grid.getAdapter().getClass());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", String.valueOf(page.mToolbar.getTitle()));

        // Back from a folder returns to the folder list, titled 相册, still with two entries.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("相册", String.valueOf(page.mToolbar.getTitle()));
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(grid);
        // needCrop is set only before the pick and is reset by noCropAfter.
        UploadHelper.needCrop = true;
        // The second picture in Camera is row 2, so the editor must receive the path of
        // sPictures[2].
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityUploadIconEdit.class.getName(), editor.getComponent().getClassName());
        assertEquals(sPictures[2].getPath(), ((Album) editor.getParcelableExtra("Album")).mCoverUrl);
    }
}
