/*
 * Robolectric test for TaskWallFileProvider. A file written under the app's external download
 * folder gets a content URI under the provider's authority and can be queried for its name and
 * size. A file in the internal files folder gets no URI because none of the provider's paths cover
 * it.
 */
package com.quadalio.tasklibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TaskWallFileProviderTest {

    /**
     * Must match the authority the provider is registered under; getUriForFile throws for an
     * unknown authority.
     */
    private static final String AUTHORITY = "com.vellelor.iReaderFree.taskwall.fileprovider";

    @Test
    public void handsOutADownloadedFileAndNoFileOutsideItsPaths() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TaskWallFileProvider.class);
        // DownloadManager2's folder, getExternalFilesDir("download")
        File folder = new File(app.getExternalFilesDirs(null)[0], "download");
        folder.mkdirs();
        File apk = new File(folder, "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("apk".getBytes("UTF-8"));
        }

        Uri uri = FileProvider.getUriForFile(app, AUTHORITY, apk);
        // The URI path is the name configured for the download folder followed by the file name.
        assertEquals("content://" + AUTHORITY + "/download/game.apk", uri.toString());
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("game.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The size is 3 because the file holds the three UTF-8 bytes written above.
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        try {
            // getUriForFile throws IllegalArgumentException for a file that no configured path
            // covers; reaching fail() would mean a URI was handed out.
            FileProvider.getUriForFile(app, AUTHORITY, new File(app.getFilesDir(), "secret.txt"));
            fail("a file outside the paths was handed out");
        } catch (IllegalArgumentException expected) {
        }
    }
}
