/*
 * Loads a picked or captured photo, lets the user frame a region with a border view, crops that
 * region to 300x300 and uploads it. onCreate reads the "Album" extra as a Uri or an Album.
 * loadBitmap reads EXIF orientation and size, checks the memory estimate, decodes with sampleSize
 * and rotates, and updateCropView fits the image to the border rectangle. Toolbar items reach
 * moduleListener: type 0 reselects by retaking a photo or returning, and type 1 crops and uploads.
 * Upload outcomes arrive in handleMessage, where success copies the cached JPEG to the user's head
 * picture path and returns RESULT_OK. originalBitmap and croppedBitmap belong to this activity and
 * are recycled in finish, onDestroy and on back.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.AliquotLinearLayout_EX;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import g3.ThreadUtil;

import ia.BitmapUtil;

import j4.ModuleEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qb.BookPresenter;
import qb.UploadHelper;

import ra.ModuleListener;

import v5.WaitDialog;

public class ActivityUploadIconEdit extends ActivityBase {
    public WaitDialog waitDialog;
    public UploadIconImageView imageView;
    public AlbumBorderView borderView;
    public AliquotLinearLayout_EX enterLayout;
    public AliquotLinearLayout_EX exitLayout;
    public Bitmap originalBitmap;
    public Bitmap croppedBitmap;
    public float centerX;
    public float centerY;
    public Rect cropRect;
    /**
     * Limit in bytes checked against the saved file's length; saveBitmap re-encodes until the file
     * fits.
     */
    public static final int MAX_FILE_SIZE = 100000;// 上传图片最大为100K
    /**
     * Two copies of the same crop: the first is the file that gets uploaded, the second is what
     * uploadIcon copies to the head picture path.
     */
    public String cacheJpgPath = PATH.getCacheDir() + "icon_cache.jpg"; //裁剪后存缓存路径
    public String cacheJpg2Path = PATH.getCacheDir() + "icon_cache2.jpg"; //裁剪后存缓存路径

    public static final int OUTPUT_WIDTH = 300;
    public static final int OUTPUT_HEIGHT = 300;
    public static final int RESULT_PICKED = 156;
    public static final int RESULT_CROPPED = 157;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_CROPPED once a crop or upload is attempted; the
     * back key and the reselect item return it. onActivityResult has a parameter of the same name
     * that hides it.
     */
    public int resultCode = RESULT_CANCELED;
    /**
     * Written by checkMemory and read by loadBitmap as the decode sample size.
     */
    public int sampleSize = 1;
    public static final String EXTRA_UPLOAD_STATE = "upload_state";

    public String sourcePath;

    /**
     * Estimates the decoded ARGB_8888 size in whole megabytes using integer division. Example:
     * 4000x3000 gives 48,000,000 bytes, then 46875 KB, then 45 MB, so sampleSize is 45 / 6 = 7
     * (integer division before the round). Any cost under 6 gives 0, which BitmapFactory treats
     * like 1. Returns whether the estimate fits UploadHelper's maximum.
     */
    public boolean checkMemory(Context context, Album album) {
        int max = UploadHelper.getMaxMemory(context);
        int w = album.mPhotoWidth;
        int h = album.mPhotoHeight;
        String mime = album.mMimeType;
        int cost = w * h * 4 / 1024 / 1024;
        sampleSize = Math.round(cost / 6);
        return cost <= max;
    }

    /**
     * Only the 90, 180 and 270 orientation tags give a rotation; any other value, including -1
     * when the tag is absent, gives 0. Missing size tags give 0, and on IOException all three
     * values stay 0, which makes checkMemory's cost 0.
     */
    private Album readExifOrientation(Album album) {
        int width = 0;
        int height = 0;
        int degree = 0;
        int initHeight = 0;
        int initWidth = 0;
        try {
            ExifInterface exif = new ExifInterface(album.mCoverUrl);
            int orientation = exif.getAttributeInt("Orientation", -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

            width = exif.getAttributeInt("ImageWidth", 0);
            height = exif.getAttributeInt("ImageLength", 0);

            initWidth = width;
            initHeight = height;
        } catch (IOException e) {
            LOG.E("log", e.getMessage());
        }
        album.mOrientation = degree;
        album.mPhotoWidth = initWidth;
        album.mPhotoHeight = initHeight;
        return album;
    }

    /**
     * Replaces any existing file and writes a JPEG. If the result is over MAX_FILE_SIZE, it calls
     * itself with quality 20 lower, so 100 goes to 80, then 60, and so on.
     */
    public void saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        // The length is read after the stream is closed; a write that failed leaves a short or
        // empty file, which stops the recursion.
        if (file.length() > MAX_FILE_SIZE) {
            saveBitmap(bitmap, path, quality - 20);
        }
    }

    /**
     * If creating the rotated copy throws an Error such as OutOfMemoryError, the unrotated input
     * is returned.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
        } catch (Error e) {
            LOG.E("log", e.getMessage());
        }
        return bitmap;
    }

    /**
     * The isRecycled checks let this run several times, as happens when back, finish and onDestroy
     * follow one another.
     */
    private void recycleBitmaps() {
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
    }

    private Bitmap loadBitmap(Album album) {
        Bitmap dstBitmap = null;
        File srcFile = new File(album.mCoverUrl);
        // Must run before checkMemory, which reads the width and height filled in here.
        album = readExifOrientation(album);
        if (checkMemory(this, album)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            options.inSampleSize = sampleSize;
            dstBitmap = BitmapFactory.decodeFile(srcFile.getPath(), options);
            int degree = album.mOrientation;
            // Rotation happens after decoding, so a 90 or 270 degree turn swaps the bitmap's width
            // and height.
            if (degree != 0) {
                dstBitmap = rotateBitmap(dstBitmap, degree);
            }
        } else {
            // When the image is too large, the callers get null: onCreate then shows no image, and
            // onActivityResult keeps the current one.
            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
            dstBitmap = null;
        }
        return dstBitmap;
    }

    /**
     * Also stores the crop rectangle's center in centerX and centerY for updateCropView. The scale
     * maps the image's shorter side onto the border: for example, a 1200x800 drawable with a
     * 400-pixel-high border gives 400 / 800 = 0.5.
     */
    private float computeScale() {
        centerX = cropRect.exactCenterX();
        centerY = cropRect.exactCenterY();
        float cropWidth = cropRect.height();
        float cropHeight = cropRect.width();

        float w = imageView.getDrawable().getIntrinsicWidth();
        float h = imageView.getDrawable().getIntrinsicHeight();
        float scale = 1;
        if (w >= h) {
            scale = (float) cropWidth / h;
        } else {
            scale = (float) cropHeight / w;
        }
        return scale;
    }

    private void updateCropView() {
        // Skipped when nothing was loaded, since computeScale reads the drawable's size.
        if (imageView.getDrawable() != null) {
            // cropRect must be set before computeScale, which reads it.
            cropRect = borderView.getBorderRect();
            imageView.setInitalScale(computeScale());
            imageView.setBorderRect(borderView.getBorderRect());
            imageView.setStartingPosition(centerX, centerY);
        }
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.upload_icon_lcd);
        imageView = (UploadIconImageView) findViewById(R.id.iv_photo);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A Uri arrives after a camera capture, and an Album arrives when a gallery photo
                // was picked.
                Parcelable str = bundle.getParcelable("Album");
                if (str instanceof Uri) {
                    sourcePath = ((Uri) str).getPath();
                    Album album = new Album(sourcePath, FILE.getExt(
                            sourcePath), FILE.getNameNoPostfix(
                            sourcePath));
                    originalBitmap = loadBitmap(album);
                    imageView.setImageBitmap(originalBitmap);
                } else if (str instanceof Album) {
                    Album album = (Album) str;
                    sourcePath = album.mCoverUrl;
                    // In the Album case the photo is decoded only when the album has a cover.
                    if (album.getCover() != null) {
                        originalBitmap = loadBitmap(album);
                        imageView.setImageBitmap(originalBitmap);
                    }
                }
            }
        }
        borderView = (AlbumBorderView) findViewById(R.id.viewfinder_view);
        // Without cropping, the border is hidden and the frame gets the mask color; confirming
        // then uploads the source file unchanged.
        if (!UploadHelper.needCrop) {
            borderView.setVisibility(View.GONE);
            findViewById(R.id.fl_upload_edit_layout).setBackgroundResource(R.color.barcode_viewfinder_mask_color);
        }
        enterLayout = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_enter);
        enterLayout.initItems(IMenu.initIconEditEnter(), 0, false);
        enterLayout.setListener_Module(moduleListener);
        exitLayout = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_exit);
        exitLayout.initItems(IMenu.initIconEditReelect(), 0, false);
        exitLayout.setListener_Module(moduleListener);
        // Needs borderView, so it runs after the border view is looked up.
        updateCropView();
        super.onCreate(savedInstanceState);
        if (BookPresenter.progressDialog != null) {
            BookPresenter.progressDialog.hide();
        }
    }

    /**
     * Copies the second cached JPEG to the user's head picture path, then deletes both cached
     * JPEGs. The cropped bitmap is put in the Volley cache under that path.
     */
    public void uploadIcon() {
        String url = PATH.getUsrHeadPicPath(Account.getInstance().getUserName());
        FILE.copy(cacheJpg2Path, url);
        FILE.delete(cacheJpg2Path);
        FILE.delete(cacheJpgPath);
        //图片缓存
        if (!BitmapUtil.isInvalid(croppedBitmap)) {
            VolleyLoader.getInstance().addCache(url, croppedBitmap);
            // Clearing the field hands the bitmap to the cache, so recycleBitmaps will not recycle
            // it.
            croppedBitmap = null;
        }
    }

    /**
     * isEdit is true for the cropped cache file and false for the untouched source file.
     * Cancelling the dialog cancels the upload through the WaitDialog that upload returned.
     */
    public void startUpload(String srcPath, boolean isEdit) {
        waitDialog = UploadHelper.upload(this, srcPath, isEdit);
        setDialogListener(new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object obj) {
                waitDialog.cancelUpload();
            }
        }, null);
    }

    public ModuleListener moduleListener = new ModuleListener() {
        @Override
        public void onItemClick(View view, ModuleEvent event) {
            switch (event.type) {
                case 0: {
                    // With listMode 1 the editor just returns its current resultCode; otherwise it
                    // retakes a photo with request 186, which onActivityResult loads in place.
                    if (BookPresenter.listMode == 1) {
                        setResult(resultCode);
                        finish();
                    } else {
                        ThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(
                                        UploadHelper.getCaptureIntent(),
                                        186);
                            }
                        });
                    }
                    break;
                }
                case 1: {
                    Bitmap src = imageView.getImageBitmap();
                    if (src == null) {
                        APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                    } else {
                        if (UploadHelper.needCrop) {
                            int cropWidth = 0;
                            int cropHeight = 0;
                            Rect rect = borderView.getBorderRect();
                            // A negative top or left, or an inverted rectangle, shows an error and
                            // returns without changing resultCode.
                            if (rect.top < 0) {
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                                return;
                            }
                            if (rect.left < 0) {
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                                return;
                            }
                            if (rect.right - rect.left >= 0) {
                                cropWidth = rect.right - rect.left;
                            } else {
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                                return;
                            }
                            if (rect.bottom - rect.top >= 0) {
                                cropHeight = rect.bottom - rect.top;
                            } else {
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                                return;
                            }
                            try {
                                // The border rectangle is used directly as bitmap pixel
                                // coordinates; createBitmap throws IllegalArgumentException if it
                                // reaches outside the bitmap. The crop is then stretched to
                                // 300x300 whatever its aspect ratio.
                                Bitmap cropped = Bitmap
                                        .createBitmap(src, rect.left,
                                                rect.top, cropWidth,
                                                cropHeight, null, true);
                                croppedBitmap = Bitmap.createScaledBitmap(cropped,
                                        OUTPUT_WIDTH, OUTPUT_HEIGHT, true);
                            } catch (IllegalArgumentException e) {
                                LOG.E("log", e.getMessage());
                                // Multi-window mode gets its own message for the same failure.
                                if (APP.isInMultiWindowMode) {
                                    APP.showToast(APP.getString((R.string.tip_mulitwindow_mode_limit_m)));
                                } else {
                                    APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                                }
                                return;
                            }
                            // Both copies start at quality 100 and shrink as saveBitmap needs; the
                            // first copy is the one uploaded.
                            saveBitmap(croppedBitmap, cacheJpgPath, 100);
                            saveBitmap(croppedBitmap, cacheJpg2Path, 100);
                            startUpload(cacheJpgPath, true);
                        } else {
                            // Without cropping, the original file is uploaded only when a source
                            // path is known.
                            if (!TextUtils.isEmpty(sourcePath)) {
                                startUpload(sourcePath, false);
                            }
                        }
                        // Set whenever a source bitmap exists, even if no upload was started, so a
                        // later back press returns RESULT_CROPPED.
                        resultCode = RESULT_CROPPED;
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void finish() {
        // Recycles before finishing, so the image view's bitmap is no longer usable afterwards.
        recycleBitmaps();
        super.finish();
    }

    @Override
    public void onDestroy() {
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Deletes only the first cache file; the second stays until the next save replaces it.
            case 8101:
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                FILE.delete(cacheJpgPath);
                result = true;
                break;
            case 8100:
                String filePath = (String) msg.obj;
                APP.hideProgressDialog();
                // The success toast appears only when UploadHelper.uploadTag is empty.
                if (TextUtils.isEmpty(UploadHelper.uploadTag)) {
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                // Copies the second cache file to the head picture path before the result is set.
                uploadIcon();
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(filePath)) {
                    intent.putExtra(EXTRA_UPLOAD_STATE, filePath);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
                result = true;
                break;
        }
        return result ? result : super.handleMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish recycles again; the isRecycled checks make the second call harmless.
            recycleBitmaps();
            setResult(resultCode);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 186 is handled whatever the result code. The capture path goes into a local
        // variable, and the field sourcePath keeps its earlier value.
        switch (requestCode) {
            case 186:
                String sourcePath = UploadHelper.getCaptureUri().getPath();
                Album album = new Album(sourcePath, FILE.getExt(sourcePath),
                        FILE.getNameNoPostfix(sourcePath));
                Bitmap bitmap = loadBitmap(album);
                // If decoding fails or the image is too large, the current image and crop stay as
                // they are.
                if (bitmap == null) {
                    break;
                }
                // The previous bitmap is recycled only once a replacement has been decoded.
                if (originalBitmap != null) {
                    originalBitmap.recycle();
                }
                originalBitmap = bitmap;
                imageView.setImageBitmap(originalBitmap);
                // Refits the scale and start position to the new image's size.
                updateCropView();
                break;
        }
    }
}
