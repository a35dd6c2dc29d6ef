/*
 * Receives a request forwarded from the WeChat SDK and turns it into navigation to
 * WelcomeActivity. launch stores the request in a static field and starts this activity, and
 * onCreate then hands that field to handleRequest, so launch must run first or handleRequest gets
 * null. When the request carries both a file path and a name, the file is renamed to that name in
 * its own directory and passed to WelcomeActivity as a file Uri. A payment marker in extInfo
 * instead sends a broadcast. Every outcome ends by clearing the static request and finishing the
 * activity.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.IOException;

public class ShowFromWXActivity extends AppCompatActivity {
    // 待处理的请求
    private static ShowMessageFromWX.Req pendingRequest;

    private void handleRequest(ShowMessageFromWX.Req request) {
        try {
            WXAppExtendObject obj = (WXAppExtendObject) request.message.mediaObject;
            // extInfo is used as the target file name for the received file.
            String fileName = obj.extInfo;
            if (!TextUtils.isEmpty(obj.filePath) && !TextUtils.isEmpty(fileName)) {
                File f = new File(obj.filePath);
                if (f.exists()) {
                    String dir = FILE.getPath(obj.filePath);
                    // The name is the directory from FILE.getPath joined directly to extInfo with
                    // no separator added, so the target is only used if isInDirectory confirms it
                    // still resolves under that directory; when dir is /a/b/ and extInfo is ../x,
                    // the canonical /a/x falls outside /a/b/ and both rename and open are skipped.
                    String name = dir + fileName;
                    boolean inDir = isInDirectory(dir, new File(name));
                    // The rename is skipped when the file already has the target name, and its
                    // boolean result is not used, so the existence test below decides whether the
                    // file is opened.
                    if (inDir && !obj.filePath.equals(name)) {
                        f.renameTo(new File(name));
                    }
                    File f1 = new File(name);
                    if (inDir && f1.exists()) {
                        Intent intent1 = new Intent(this, WelcomeActivity.class);
                        // CLEAR_TOP brings an existing WelcomeActivity to the top instead of
                        // stacking a new one; the file Uri is its data.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.setData(Uri.fromFile(f1));
                        startActivity(intent1);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                } else {
                    // The source path no longer exists, so only a file already present at the
                    // target name is opened.
                    String dir = FILE.getPath(obj.filePath);
                    String name = dir + fileName;
                    File f1 = new File(name);
                    if (isInDirectory(dir, f1) && f1.exists()) {
                        Intent intent1 = new Intent(this, WelcomeActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.setData(Uri.fromFile(f1));
                        startActivity(intent1);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                
                }
            } else {
                // No usable file: when extInfo equals the payment marker, registered receivers are
                // notified before the same bookshelf check the other branch makes.
                if(!TextUtils.isEmpty(fileName) && fileName.equals("from=weixin_papay")){
                    sendBroadcast(new Intent("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK"));
                    // WelcomeActivity is started only when ActivityBookShelf reports it is not
                    // active.
                    if (!ActivityBookShelf.isActive) {
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }else{
                    if(!ActivityBookShelf.isActive){
                        startActivity(new Intent(this, WelcomeActivity.class));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure only gets logged, including a ClassCastException when mediaObject is not
            // a WXAppExtendObject, a null request, or an IOException from isInDirectory.
            e.printStackTrace();
        } finally {
            // Runs on every outcome, so a later launch never sees a stale request and this
            // transient screen always closes.
            pendingRequest = null;
            this.finish();
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links; adding a trailing separator to the
     * base keeps /a/bc from matching base /a/b.
     */
    private static boolean isInDirectory(String dir, File file) throws IOException {
        String base = new File(dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Callers must use this rather than starting the activity directly, since onCreate reads only
     * the static field.
     */
    public static void launch(Activity act, ShowMessageFromWX.Req request) {
        pendingRequest = request;
        act.startActivity(new Intent(act, ShowFromWXActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start and end markers around each lifecycle callback report timing to the APM agent.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        handleRequest(pendingRequest);
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.ShowFromWXActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
