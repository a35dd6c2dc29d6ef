/*
 * Runs a full-screen camera barcode scanner and sends each decoded code to a matching action: ISBN
 * codes open a browser page built from URL.BARCODE_URL, and QR codes are sorted into
 * server-resolved download or link codes, Wi-Fi transfer addresses, plain links or free text.
 * Control starts in the preview surface callback, which asks for camera permission and then starts
 * a DecodeThread. After that, messages on the current app handler re-arm autofocus, deliver
 * results and request the next frame. onResume and onPause resume and pause the preview, while
 * surfaceDestroyed joins the decode thread and closes the camera. The flags currentScanState,
 * decoding and openFlash are shared by the message handler, the flash button and the scan-line
 * animation, and most dialog and request outcomes call resumeScanning to return to PREVIEW.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import barcode.BookContent;
import barcode.BarcodeParser;
import barcode.CameraManager;
import barcode.DecodeThread;
import barcode.ErrorInfo;
import barcode.LinkInfo;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import web.Browser;

import com.vellelor.iReaderFree.R;
import com.google.zxing.BarcodeFormat;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.iReader.ui.view.AlphaImageView;
import com.torbedor.net.HttpChannel;

import c6.DownloadManager2;

import http.HttpEvent;
import http.HttpEventListener2;

import util.ScreenHelper;
import ia.UrlOpener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionUtil;

import qrtask.QrTaskManager;

import e8.BookOpener;

import scan.BarcodeResult;

public class CaptureActivity extends ActivityBase {

    /**
     * Only PREVIEW lets onHandleMessage request autofocus again, so moving to SUCCESS or DONE
     * stops the autofocus loop.
     */
    public ScanState currentScanState;
    /**
     * Created in startScanning once the surface is ready and camera permission is settled, so it
     * is null on the first onResume and frame requests are skipped until then.
     */
    public DecodeThread decodeThread;

    /**
     * Passed straight to applyTorch and updateFlashUi, where true enables the torch and shows the
     * light-on icon. Every start, pause and stop resets it to true.
     */
    public boolean openFlash = true;
    public ViewfinderView viewfinderView;
    /**
     * Set by the surface callbacks and read by the scan-line animation, so the viewfinder knows
     * whether a live surface exists.
     */
    public boolean openCameraStatus = false;
    public SurfaceHolder surfaceHolder;
    public SurfaceView previewSurfaceView;
    /**
     * Tells the viewfinder whether to animate the scan line. It is true while scanning is resumed
     * or started and false after pause or stop.
     */
    public boolean decoding = false;
    public LinearLayout back_iv_ll;
    /**
     * Left null by resetState and passed to the DecodeThread constructor, so the decoder gets no
     * explicit format or charset list from this screen.
     */
    public Vector<BarcodeFormat> decodeFormats;
    public String characterSet;
    public AlphaImageView back_iv;
    public ImageView flash_iv;
    public LinearLayout flash_rl;
    public TextView barracde_v_tv;
    public TextView barcode_error_tv;
    public TextView tv_switch;
    /**
     * Holds only the latest QR content request, so the cancel callback and a new request can abort
     * the one in flight.
     */
    public HttpChannel mHttpChannel;

    /**
     * Cached handler from the base class, used only for the delayed error hint. The scanning
     * messages go through APP.getCurrHandler() instead.
     */
    public Handler h;
    /**
     * Reset on every resume. It keeps a late network failure from resuming scanning and showing a
     * network toast after a response has already been handled.
     */
    public boolean isHandleReqSucc = false;

    /**
     * Scan phases. PREVIEW is looking for codes, SUCCESS is set when a decoded result arrives, and
     * DONE is set on pause or stop.
     */
    public enum ScanState {
        PREVIEW, // 0
        SUCCESS, // 1
        DONE, // 2
    }

    /**
     * Resources come from the application instance, not from this activity, so layouts and strings
     * resolve against the application's resource set.
     */
    @Override
    public Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so the
        // no-title request and the keep-screen-on and fullscreen flags come before super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        LOG.E("dalongTest", "onCreate");

        setContentView(R.layout.barcode_capture_act);

        // In immersive mode the top bar is pushed down by 24 dp so the back and title row does not
        // sit under the status bar area.
        if (ScreenHelper.isImmersive) {
            View ll_top = findViewById(R.id.ll_top);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_top
                    .getLayoutParams();
            layoutParams.topMargin = Util.dipToPixel2(24);
        }

        // The handler is cached before the views are built so onResume can post the delayed hint
        // runnable.
        h = getHandler();

        // Order matters: state is reset before the views are bound, and the surface callback that
        // starts scanning is registered inside initViews.
        resetState();
        initViews();
        bindListeners();

        BEvent.event("search02");
    }


    /**
     * Defaults for a fresh screen: not decoding, no format or charset hints, and the torch flag
     * set to on.
     */
    private void resetState() {
        decoding = false;
        decodeFormats = null;
        characterSet = null;
        openFlash = true;
    }

    /**
     * Looks up the views and positions the hint texts and flash button relative to the camera
     * framing rectangle.
     */
    private void initViews() {
        previewSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewSurfaceView.getHolder();
        // The preview surface callback drives the whole start and stop cycle. Without it
        // startScanning and stopScanning would never run.
        surfaceHolder.addCallback(new SurfaceCallback());
        // Push-buffer surfaces are what older camera preview APIs expect. Newer platform versions
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        back_iv_ll = (LinearLayout) findViewById(R.id.llreturn);
        back_iv = (AlphaImageView) findViewById(R.id.ivBack);
        back_iv.setColorFilter(0xfffcfcfc);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        flash_iv = (ImageView) findViewById(R.id.ivFlashLight);
        flash_rl = (LinearLayout) findViewById(R.id.rlFlashLight);
        barracde_v_tv = (TextView) findViewById(R.id.tvBarContent);
        barcode_error_tv = (TextView) findViewById(R.id.tvBarErrorHint);
        tv_switch = (TextView) findViewById(R.id.tvSwitch);

        // The flash control stays hidden until a framing rectangle is known, because its position
        // is computed from that rectangle.
        flash_rl.setVisibility(View.INVISIBLE);

        // The framing rectangle is in screen pixels. When it is null, all three controls stay
        // invisible and no layout offsets are applied.
        Rect rect = CameraManager.getInstance().getFramingRect();

        if (rect != null) {
            barracde_v_tv.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barracde_v_tv.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Places the content hint 16 dp below the frame. For example, with rect.bottom = 600
            // px on a 2x density screen the top margin becomes 600 + 32 = 632 px.
            layoutParams.topMargin = rect.bottom + Util.dipToPixel(getApplicationContext(), 16);
            barracde_v_tv.setLayoutParams(layoutParams);

            // The error hint gets the same offset as the content hint, so the two occupy one slot
            // and hintVisibility swaps between them.
            layoutParams = (RelativeLayout.LayoutParams) barcode_error_tv.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = rect.bottom + Util.dipToPixel(getApplicationContext(), 16);
            barcode_error_tv.setLayoutParams(layoutParams);

            flash_rl.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) flash_rl.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The flash button goes 88 dp below the frame, leaving room under the hint texts.
            layoutParams.topMargin = rect.bottom + Util.dipToPixel(getApplicationContext(), 88);
            flash_rl.setLayoutParams(layoutParams);
        } else {
            barracde_v_tv.setVisibility(View.INVISIBLE);
            barcode_error_tv.setVisibility(View.INVISIBLE);
            flash_rl.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The back row simply finishes the activity. The flash row flips openFlash and then updates
     * both the icon and the real torch.
     */
    private void bindListeners() {
        back_iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flash_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled first so that the icon and the torch are driven from the
                // same new value.
                openFlash = !openFlash;
                updateFlashUi(openFlash);
                applyTorch(openFlash);
            }
        });
    }

    /**
     * On API 24 and above, multi-window mode is refused with a toast and the activity finishes.
     * The isFinishing check stops a second toast and finish when both callbacks fire.
     */
    private void checkMultiWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() && !isFinishing()) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            finish();
        }
    }

    /**
     * Re-checks whenever the window enters or leaves multi-window mode while the screen is open.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        checkMultiWindow();
    }

    /**
     * Checked on every start so the activity cannot be entered or restored directly in
     * multi-window mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkMultiWindow();
    }

    /**
     * Any dialog this screen opened is dismissed when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        LOG.E("dalongTest", "onStop");
        tryDismissDialog();
    }

    /**
     * Applies the slide-out transition and removes the pending error-hint runnable, so the hint
     * cannot fire after the activity is gone.
     */
    @Override
    public void finish() {
        super.finish();
        PluginUtil.activityRightInRightOut(this);
        removeHideCallbacks();
    }

    /**
     * Both the handler and the runnable are checked, since finish can run before onCreate has
     * assigned the handler.
     */
    private void removeHideCallbacks() {
        if (h != null && mHideDialogRunnable != null) {
            h.removeCallbacks(mHideDialogRunnable);
        }
    }

    /**
     * Each resume restarts the 10-second error-hint timer and reattaches the surface to the
     * camera, then resumes preview and decoding.
     */
    @Override
    public void onResume() {
        super.onResume();
        isHandleReqSucc = false;
        LOG.E("dalongTest", "onResume");
        // The hint runnable shows the error text and hides the content text. onPause puts them
        // back with hintVisibility(false).
        if (h != null) {
            // show the error hint if nothing has been handled within 10 seconds
            h.postDelayed(mHideDialogRunnable, 10 * 1000);
        }
        // Reattaches the preview display because onPause closed the camera. Failures only produce
        // a toast from openCamera.
        openCamera(surfaceHolder);
        resumeScanning();
        // If a camera permission request is still marked active but the permission has since been
        // granted, for example after returning from settings, the request is closed here. Any
        // throwable is logged so it cannot break resume.
        try {
            if (PermissionUtil.isRequesting() && PermissionUtil.hasPermission("android.permission.CAMERA")) {
                PermissionUtil.finishRequest();
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    //  启动播放预览，相机对焦
    private void resumeScanning() {
        decoding = true;

        if (APP.getCurrHandler() != null) {
            // Removing before posting keeps exactly one 30 ms scan-line loop running even when
            // this is called several times.
            APP.getCurrHandler().removeCallbacks(scanLineRunnable);
            APP.getCurrHandler().post(scanLineRunnable);
            // Sending 7011 refreshes the flash icon and label from openFlash on the handler
            // thread.
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }

        CameraManager.getInstance().startPreview();
        // The state must be PREVIEW before the first autofocus request, because the 7001 handler
        // only re-requests autofocus in that state.
        currentScanState = ScanState.PREVIEW;
        if (decodeThread != null) {
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Stops frame delivery, restores the normal hint, then closes the camera. The surface callback
     * reopens through startScanning or onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LOG.E("dalongTest", "onPause");
        pauseScanning();
        hintVisibility(false);
        CameraManager.getInstance().closeCamera();
    }

    /**
     * Leaves the decode thread running but stops the preview. Pending 7003 and 7004 messages are
     * dropped so a stale result or frame request is not handled after pausing.
     */
    private void pauseScanning() {
        try {
            // DONE ends the autofocus loop on the next 7001 message.
            currentScanState = ScanState.DONE;
            openFlash = true;
            decoding = false;
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().sendEmptyMessage(7011);
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().sendEmptyMessage(7011);
            }
            // applyTorch runs with openFlash, which has just been set to true, so the enable-torch
            // branch is taken.
            applyTorch(openFlash);
            CameraManager.getInstance().stopPreview();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Dispatches scanner messages. 7001 continues autofocus, 7003 carries a BarcodeResult in
     * msg.obj, 7004 asks for another preview frame, and 7011 refreshes the flash UI.
     */
    @Override
    public void onHandleMessage(Message msg) {
        int message = msg.what;
        if (message == 7001) {
            // Autofocus re-arms itself only while previewing, so a result or a pause ends the loop
            // without any explicit cancel.
            if (currentScanState == ScanState.PREVIEW)
                CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
        } else if (message == 7003) {
            // Queued duplicates are dropped so a single scan does not run onBarcodeDecoded twice.
            APP.removeMessage(7003);
            currentScanState = ScanState.SUCCESS;
            onBarcodeDecoded((BarcodeResult) msg.obj, null);
            TaskMgr.getInstance().addFeatureTask(6);
        } else if (message == 7004) {
            if (decodeThread != null) {
                currentScanState = ScanState.PREVIEW;
                // Frames are sent to the decode thread's handler tagged 7005, so the camera keeps
                // delivering frames to that thread.
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
            }
        } else if (msg.what == 7011) {
            updateFlashUi(openFlash);
        }
    }

    /**
     * Runs once camera permission is settled for a ready surface. It attaches the display, creates
     * and starts a new DecodeThread, and begins preview, torch, frame and autofocus requests.
     */
    private void startScanning(SurfaceHolder surfaceHolder) {
        openCamera(surfaceHolder);

        BEvent.event("sd0501");

        openFlash = true;
        decoding = true;
        // A new thread is created on each call. The previous one is joined only in stopScanning,
        // which runs when the surface is destroyed.
        decodeThread = new DecodeThread(decodeFormats, characterSet);

        decodeThread.start();
        if (APP.getCurrHandler() != null) {
            APP.getCurrHandler().removeCallbacks(scanLineRunnable);
            APP.getCurrHandler().post(scanLineRunnable);
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }

        CameraManager.getInstance().startPreview();
        // applyTorch runs after startPreview, with openFlash already reset to true.
        applyTorch(openFlash);
        if (decodeThread != null) {
            currentScanState = ScanState.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestAutoFocus(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Full teardown, run when the surface is destroyed. Preview stops first, then the decode
     * thread is sent 7006 and joined, then queued messages and the scan-line loop are cleared and
     * the camera is closed.
     */
    private void stopScanning() {
        try {
            currentScanState = ScanState.DONE;
            openFlash = true;
            decoding = false;

            applyTorch(true);
            CameraManager.getInstance().stopPreview();

            if (decodeThread != null) {
                try {
                    // join() blocks the calling thread until the decode thread ends, so this
                    // teardown waits for decoding to finish before the camera is closed.
                    Message.obtain(decodeThread.getHandler(), 7006).sendToTarget();
                    decodeThread.join();
                } catch (InterruptedException e) {
                    LOG.e(e);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().removeCallbacks(scanLineRunnable);
                APP.getCurrHandler().removeMessages(7011);
            }
            // Any exception in these steps skips the remaining steps and is only logged.
            CameraManager.getInstance().closeCamera();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Every failure to attach the preview display, I/O or otherwise, shows the same camera-error
     * toast and leaves the camera unattached.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().setPreviewDisplay(surfaceHolder);
        } catch (IOException ioe) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
        }
    }

    /**
     * Torch errors are logged and swallowed, so a device without a flash does not crash the
     * scanner.
     */
    private void applyTorch(boolean torch) {
        try {
            if (torch) {
                CameraManager.getInstance().enableTorch();
            } else {
                CameraManager.getInstance().disableTorch();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * A true flag shows the light-on icon with the "open" label, and false shows light-off with
     * "close". Errors from missing views are logged.
     */
    private void updateFlashUi(boolean torch) {
        try {
            if (torch) {
                flash_iv.setImageResource(R.drawable.barcode_light_on);
                tv_switch.setText(APP.getString(R.string.open));
            } else {
                flash_iv.setImageResource(R.drawable.barcode_light_off);
                tv_switch.setText(APP.getString(R.string.close));
            }
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    /**
     * Redraws the scan line every 30 ms by reposting itself to the current app handler. The loop
     * ends when stopScanning removes it or no handler is available.
     */
    public Runnable scanLineRunnable = new Runnable() {
        @Override
        public void run() {
            viewfinderView.refreshScanLine(openCameraStatus, decoding);
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().postDelayed(this, 30L);
            }
        }
    };

    /**
     * Asks whether to add the decoded books to the shelf. Any dialog outcome resumes scanning
     * first, and only a confirm (msgType 1 with ret true) processes the list, sets result 10 and
     * finishes.
     */
    private void showDownloadDialog(final ArrayList<BookContent> arrayList, String tip) {
        APP.showDialog(APP.getString(R.string.ask_tital), tip, R.array.alert_btn_d,
                new ListenerDialogEvent() {
                    @Override
                    public void onEvent(int msgType, Object ret, Object data, int whichButton) {
                        resumeScanning();
                        if (msgType == 1
                                && (Boolean) ret) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                BookContent item = arrayList.get(i);
                                String filename;
                                String fileNameInShelf;
                                String fileNamePostfix;
                                // Items pass through QrTaskManager as an Action/Data JSON only
                                // when getP3 parses to at least the threshold shown and the item
                                // has downloadType 1 and sourceType 5. All other items are
                                // downloaded directly into the book directory.
                                if (Integer.parseInt(PluginRely.getP3()) >= 16020003
                                        && item.downloadType == 1
                                        && item.sourceType == 5) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("Action", "QRDownload");
                                        jsonObject.put("Data", item.data);
                                        QrTaskManager.getInstance().addQrTask(jsonObject);
                                    } catch (Exception e) {
                                        LOG.e(e);
                                    }
                                } else {
                                    // The target path is the book directory plus a sanitised file
                                    // name, so it serves as the key for both the download manager
                                    // and the database.
                                    filename = PATH.getBookDir() + Util.getLegalFileName(item.fileName);
                                    if (!DownloadManager2.getInstance().isBookAdded(filename)) {
                                        fileNameInShelf = item.downloadUrl;
                                        LOG.E("dalongTest", "downloadURL:" + fileNameInShelf);
                                        // An item with an empty download URL is skipped silently,
                                        // with no task and no toast.
                                        if (!TextUtils.isEmpty(fileNameInShelf)) {
                                            // 删除可能残留的章节信息
                                            FILE.delete(filename);
                                            fileNamePostfix = PATH.getBookCachePathNamePostfix(filename);
                                            FILE.delete(fileNamePostfix);
                                            DBAdapter.getInstance().deleteBook(filename);
                                            //在线书ID
                                            int onlineBookID = item.bookId;
                                            String onLineUrl = URL.appendURLParam(fileNameInShelf);

                                            HashMap<String, Object> extInfo = new HashMap<>();
                                            extInfo.put("getDRMAuth", false);
                                            extInfo.put("bookVersion", 0);
                                            extInfo.put("resourceName", item.resourceName);
                                            extInfo.put("resourceId", item.resourceId);
                                            extInfo.put("resourceType", item.resourceType);
                                            extInfo.put("resourceVersion", item.resourceVersion);

                                            // Version 0 and getDRMAuth false are passed in the
                                            // extra info along with the resource fields copied
                                            // from the item.
                                            DownloadManager2.getInstance().addDownloadTask(onlineBookID,
                                                    filename, 0, "", onLineUrl, extInfo);

                                            String[] dur = new String[2];
                                            dur[0] = "《";
                                            dur[1] = "》";
                                            String str = APP.getString(R.string.add_bookshelf_succ);
                                            APP.showToast(dur[0] +
                                                    PATH.getBookNameNoQuotation(item.bookName) + dur[1] + str);

                                        }
                                    } else {
                                        // A book already in the download list is resumed only if
                                        // it is incomplete. Either way the added-to-shelf toast is
                                        // shown.
                                        if (!DownloadManager2.getInstance().isBookComplete(filename)) {
                                            DownloadManager2.getInstance().resumeDownload(filename);
                                        }
                                        String[] dur = new String[2];
                                        dur[0] = "《";
                                        dur[1] = "》";
                                        String str = APP.getString(R.string.add_bookshelf_succ);
                                        APP.showToast(dur[0] +
                                                PATH.getBookNameNoQuotation(item.bookName) + dur[1] + str);

                                    }
                                }
                            }
                            setResult(10);
                            finish();
                        }
                    }
                }, null);
    }

    /**
     * Cancelling the progress dialog aborts the QR request and returns to scanning.
     */
    public APP.CancelCallback mCancelCallback = new APP.CancelCallback() {
        @Override
        public void onCancel(Object ret) {
            if (mHttpChannel != null) {
                mHttpChannel.cancel();
            }
            resumeScanning();
        }
    };

    /**
     * Routes a decoded result by barcode format. Only ISBN and QR formats are handled. Any other
     * format just logs the event, and the Bitmap argument is not read.
     */
    public void onBarcodeDecoded(BarcodeResult rawResult, Bitmap Bitmap) {

        BEvent.event("sd0502");

        String strText = rawResult.getText();
        BarcodeFormat FormatResult = rawResult.getBarcodeFormat();
        if (BarcodeParser.isIsbnFormat(FormatResult)) {
            removeHideCallbacks();
            // The ISBN is appended as a query parameter to URL.BARCODE_URL and opened in the
            // in-app browser. Scanning is not resumed here.
            Browser.openUrl(this, URL.BARCODE_URL + "&isbn=" + strText, false);

        } else if (BarcodeParser.isQrFormat(FormatResult)) {
            removeHideCallbacks();
            LOG.E("TAG", strText);

            if (BarcodeParser.isQrDownload(strText)) {
                // 先请求接口获取 action (QRDownload / QRLink)；EinkLogin 链接直接打开
                if (strText.indexOf("qr.EinkLogin") <= 0) {
                    // Scanning is paused while the request runs. The cancel callback, a failure or
                    // an unusable response resumes it.
                    pauseScanning();
                    APP.showProgressDialog(APP.getString(R.string.barcode_processing), mCancelCallback, null);
                    requestQrContent(strText);
                } else {
                    Browser.openUrl(this, strText, false);
                }
            } else if (BarcodeParser.isWifiUrl(strText)) {  // Wify 传书
                // Without the permission the handler returns at once, and scanning is neither
                // paused nor resumed.
                if (!PermissionUtil.checkPermission(this)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_FROM_WIFISENDBOOK", true);
                bundle.putString("WIFI_SERVER_URL", strText);
                BookOpener.open(true, this, BookOpener.resolveName(LocalBookFragment.class.getSimpleName()), bundle, -1, true);
            } else if (BarcodeParser.isLinkUrl(strText)) {
                // Scanning pauses while the confirm dialog is shown. The link text travels as the
                // dialog data to mListenerDialogEvent.
                pauseScanning();
                StringBuffer sb = new StringBuffer();
                sb.append(APP.getString(R.string.barcode_scan_link));
                sb.append(strText);
                sb.append(APP.getString(R.string.barcode_open));
                APP.showDialog(APP.getString(R.string.ask_tital), sb.toString(),
                        R.array.alert_btn_d, mListenerDialogEvent,
                        strText);
            } else {
                // Any other QR text is shown as plain content in ResultActivity under the
                // "content" extra.
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("content", strText);
                APP.startActivity(intent);
            }
        }
    }

    /**
     * Fetches the meaning of a download-type QR code. Any earlier request is cancelled first, so
     * only the latest one can reach handleQrResult.
     */
    private void requestQrContent(String url) {
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
        }
        mHttpChannel = new HttpChannel();
        mHttpChannel.setEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                switch (what) {
                    // request failed
                    case 0: {
                        APP.hideProgressDialog();
                        if (!isHandleReqSucc) {
                            resumeScanning();
                            APP.showToast(APP.getString(R.string.tip_net_error));
                        }
                        break;
                    }
                    // response body received
                    case 5: {
                        APP.hideProgressDialog();
                        String data = (String) msg;
                        // The raw url, not the one with appended parameters, is passed on so the
                        // HTML fallback opens exactly what was scanned.
                        isHandleReqSucc = handleQrResult(url, data);
                        if (!isHandleReqSucc) {
                            APP.showToast(APP.getString(R.string.barcode_get_error));
                        }
                        break;
                    }
                }
            }
        });
        // Common parameters are added to the request URL only. The scanned text itself is left
        // unchanged.
        final String url2 = URL.appendURLParam(url);
        LOG.E("dalongTest", "request qr url:" + url2);
        mHttpChannel.startRequest(url2);
    }

    /**
     * Fires 10 seconds after resume unless it is removed by a decode result or by finish, and
     * swaps the content hint for the error hint.
     */
    public Runnable mHideDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hintVisibility(true);
        }
    };

    /**
     * True shows the error hint and hides the content hint, false does the reverse. Nothing
     * happens before the views are bound.
     */
    private void hintVisibility(boolean is) {
        if (barracde_v_tv != null && barcode_error_tv != null) {
            barracde_v_tv.setVisibility(is ? View.INVISIBLE : View.VISIBLE);
            barcode_error_tv.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Parses the server reply as {Action, Data}. It returns true when the reply was acted on, and
     * false after resuming scanning when it was empty, malformed or incomplete.
     */
    private boolean handleQrResult(String url, String data) {
        if (TextUtils.isEmpty(data)) {
            resumeScanning();
            return false;
        }
        try {
            JSONObject obj = new JSONObject(data);
            String action = obj.optString("Action", "");
            JSONObject json = obj.optJSONObject("Data");
            // Both a non-empty Action and an object under Data are required. A reply like
            // {"Action":"QRLink"} with no Data resumes scanning and fails.
            if (TextUtils.isEmpty(action) || json == null) {
                resumeScanning();
                return false;
            }
            if ("QRDownload".equalsIgnoreCase(action)) {
                ArrayList<BookContent> arrayList = BarcodeParser.parseBookList(json);
                if (arrayList == null || arrayList.size() <= 0) {
                    resumeScanning();
                    return false;
                }
                // The prompt names only the first book. For one book it uses the barcode_zhe
                // wording, and for three books it uses barcode_deng followed by the count 3.
                String bookName = "《" + PATH.getBookNameNoQuotation(arrayList.get(0).bookName)
                        + "》";
                String str = APP.getString(R.string.barcode_scan_data);
                String msg;
                if (arrayList.size() == 1) {
                    msg = str + bookName
                            + APP.getString(R.string.barcode_zhe)
                            + APP.getString(R.string.barcode_add_bookshelf);
                } else {
                    msg = str + bookName
                            + APP.getString(R.string.barcode_deng)
                            + arrayList.size()
                            + APP.getString(R.string.barcode_add_bookshelf);
                }
                showDownloadDialog(arrayList, msg);

            } else if ("QRLink".equalsIgnoreCase(action)) {
                LinkInfo entity = BarcodeParser.parseLink(json);
                if (entity == null || TextUtils.isEmpty(entity.openType)) {
                    resumeScanning();
                    return false;
                }
                // "inside" opens the link in the in-app browser. Any other non-empty openType
                // hands the URL to UrlOpener with the application context.
                if (entity.openType.equals("inside")) {
                    Browser.openUrl(this, entity.url, false);
                } else {
                    UrlOpener.openUrl(getApplicationContext(), entity.url);
                }

            } else if ("QRError".equalsIgnoreCase(action)) {
                // Scanning resumes before the error is parsed. A parsable error returns true after
                // its message is toasted.
                resumeScanning();
                ErrorInfo errorInfo = BarcodeParser.parseError(json);
                if (errorInfo == null) {
                    return false;
                }
                APP.showToast(errorInfo.message);
            }
        } catch (JSONException e) {
            LOG.e(e);

            // A reply that is not JSON but looks like HTML is treated as a web page, and the
            // scanned URL is opened in the browser.
            if (Util.isHtmlSource(data)) {
                Browser.openUrl(this, url, false);
            } else {
                resumeScanning();
                return false;
            }
        }
        // Reached by every handled branch and also by an Action value that matches none of the
        // three names.
        return true;
    }

    /**
     * Handles the open-link dialog. Only a confirm with link data tries the external browser, and
     * on success scanning stays paused. Every other outcome, including a failed open, resumes
     * scanning.
     */
    public ListenerDialogEvent mListenerDialogEvent = new ListenerDialogEvent() {
        @Override
        public void onEvent(int msgType, Object ret, Object data, int whichButton) {
            if (msgType == 1) {
                if ((Boolean) ret) {
                    if (data != null) {
                        if (!APP.openURLByBrowser((String) data)) {
                            APP.showToast(APP.getString(R.string.barcode_no_browser_open));
                            resumeScanning();
                        }
                    } else {
                        resumeScanning();
                    }
                } else {
                    resumeScanning();
                }
            } else {
                resumeScanning();
            }
        }
    };

    /**
     * Ties scanning to the preview surface. Creation marks the camera surface as present, a change
     * starts the permission flow, and destruction tears everything down.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        public SurfaceCallback() {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Permission is requested on every surface change, so a resize or rotation runs the
            // request again and may call startScanning again.
            openCameraStatus = true;
            PermissionUtil.requestPermission("5", "android.permission.CAMERA", APP.getString(R.string.zz_tip_msg_permission_request_camera), new Runnable() {
                @Override
                public void run() {
                    // The first runnable starts scanning on the surface that triggered the change.
                    startScanning(holder);
                }
            }, null, new Runnable() {
                @Override
                public void run() {
                    // This path opens the app's system settings, records the click with tg=1,
                    // closes the permission request and leaves the scanner.
                    PermissionUtil.openSettings(APP.getCurrActivity(), APP.getPackageName());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tg", "1");
                    map.put("pos", "5");
                    BEvent.event("usPe_popup_click", map);

                    PermissionUtil.finishRequest();
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // This path only records the click with tg=0, closes the request and finishes,
                    // without opening settings.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tg", "0");
                    map.put("pos", "5");
                    BEvent.event("usPe_popup_click", map);

                    PermissionUtil.finishRequest();
                    finish();
                }
            });
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            openCameraStatus = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            openCameraStatus = false;
            // The surface is gone, so decoding cannot continue. stopScanning joins the decode
            // thread and closes the camera.
            stopScanning();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E("dalongTest", "onDestroy");
    }


    /**
     * No top padding, so the camera preview fills the screen under the top bar.
     */
    @Override
    public int getContentPaddingTop() {
        return 0;
    }

    /**
     * Returns false so the base activity's gesture handling stays off and swipes do not interfere
     * with the preview.
     */
    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    /**
     * A transparent status bar lets the preview show through behind it.
     */
    @Override
    public int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }
}
