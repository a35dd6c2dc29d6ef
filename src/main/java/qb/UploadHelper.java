/*
 * Shared helpers and static state for picking, shrinking and uploading an avatar picture. They
 * cover a camera capture intent, a MediaStore scan grouped into albums, a downscaling JPEG
 * re-encode and a raw-bytes POST to the avatar upload endpoint. Results go back to the app as
 * messages through APP.sendMessage rather than as return values. Several public static fields
 * carry state between the picker's screens.
 */
package qb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.Album;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener2;
import v5.WaitDialog;

public class UploadHelper {
    public static final String URL_UPLOAD_ICON = URL.URL_BASE + "/account/avatar/upload";

    public static boolean needCrop;
    public static String uploadTag;
    public static String jsCallback;
    public static String jsArgs;

    private static Uri sCaptureUri;

    public static Intent getCaptureIntent() {
        // Each call points sCaptureUri at the same cache file. getCaptureUri therefore returns
        // null until this has run, and a new capture overwrites the last one.
        sCaptureUri = Uri.fromFile(new File(PATH.getCacheDir(), "upload_icon.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sCaptureUri);
        return intent;
    }

    public static Uri getCaptureUri() {
        return sCaptureUri;
    }

    public static String getPath(String uri) {
        return Uri.parse(uri).getPath();
    }

    public static int getMaxMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both branches give megabytes: either the memory class directly, or the VM limit divided
        // down, e.g. 268435456 bytes gives 256.
        return manager == null ? (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024) : manager.getMemoryClass();
    }

    public static WaitDialog upload(Activity activity, String path, boolean isEdit) {
        HttpChannel channel = new HttpChannel();
        // The dialog is built around the channel and returned on every path, even when reading
        // fails and no request is sent.
        WaitDialog waitDialog = new WaitDialog(channel);
        byte[] data;
        try {
            // Accepts a file URI or a plain path; a string whose parsed path is null is read as
            // given.
            data = readFile(Uri.parse(path).getPath() == null ? path : Uri.parse(path).getPath());
        } catch (IOException e) {
            LOG.e(e);
            // A read failure sends the same message 8101 as a failed request, and no progress
            // dialog is shown.
            APP.sendMessage(8101, null);
            return waitDialog;
        }
        APP.showProgressDialog("上传中…");
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object answer) {
                // Event code 5 passes the server answer on as a string with message 8100, code 0
                // sends 8101, and other codes are ignored.
                if (what == 5) {
                    APP.sendMessage(8100, String.valueOf(answer));
                } else if (what == 0) {
                    APP.sendMessage(8101, null);
                }
            }
        });
        // The picture goes out as the raw request body, with edit set to 1 or 0.
        channel.post(URL.appendURLParamNoSign(URL_UPLOAD_ICON + "?edit=" + (isEdit ? 1 : 0)), data);
        return waitDialog;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        // The array is sized from the file length cast to int. If a read hits end of file early,
        // the rest of the array stays zero.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            in.close();
        }
        return data;
    }

    // ---- the album picker (ActivityUploadIcon) ----

    private static final int UPLOAD_SIZE = 1280;

    public static boolean isScrolling;
    /**
     * Position of the album row last tapped in BookContent.
     */
    public static int lastPosition;
    // Set when the page asked for the picture to be sent: one picked without cropping is then
    // uploaded at once.
    public static String uploadUrl;
    // Whether the picker hands the picked picture's path back when nothing is sent.
    public static boolean returnPath;

    public static int dipToPx(int dip) {
        return Util.dipToPixel2(dip);
    }

    public static ArrayList<Album> getAlbums(Activity activity) {
        ArrayList<Album> albums = new ArrayList<>();
        // A null activity or a null cursor yields an empty list rather than an error.
        if (activity == null) {
            return albums;
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return albums;
        }
        Map<String, Album> byFolder = new LinkedHashMap<>();
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are skipped.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                Album photo = new Album(path, FILE.getExt(path), FILE.getNameNoPostfix(path));
                photo.mAlbumName = cursor.getString(1);
                // Albums are grouped by bucket display name, so two folders with the same name
                // merge into one album.
                Album album = byFolder.get(photo.mAlbumName);
                if (album == null) {
                    // The album is a separate Album built from the first photo's path. albums
                    // keeps the order in which folders were first met.
                    album = new Album(path, photo.mExt, photo.mName);
                    album.mAlbumName = photo.mAlbumName;
                    album.mPhotos = new ArrayList<>();
                    byFolder.put(photo.mAlbumName, album);
                    albums.add(album);
                }
                album.mPhotos.add(photo);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return albums;
    }

    public static String prepareUpload(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits 1280: a 4000x3000 picture goes 1, 2,
        // 4 and decodes near 1000x750. If the bounds pass fails, the sizes are -1 and the loop
        // does not run.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > UPLOAD_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // A file that cannot be decoded is handed back unchanged, to be uploaded as it is.
            return path;
        }
        // Every call overwrites the same cache file.
        File out = new File(PATH.getCacheDir(), "upload_icon_send.jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            // Re-encoded as JPEG at quality 90, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out.getPath();
        } catch (IOException e) {
            LOG.e(e);
            // On a write failure, the original path is returned instead.
            return path;
        } finally {
            FILE.close(stream);
        }
    }
}
