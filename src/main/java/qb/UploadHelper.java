package qb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import http.HttpEvent;
import http.HttpEventListener2;
import v5.WaitDialog;

/**
 * 换头像：拍一张照片（存到应用的缓存目录 getCaptureUri），需要时先裁剪（needCrop），再上传；
 * 上传完给当前页面发消息 8100（内容是服务器的回答），失败发 8101。
 * 网页发起的上传完成后，网页页调用页面的 jsCallback（参数 jsArgs）；uploadTag 为空时提示上传成功
 */
public class UploadHelper {
    public static final String URL_UPLOAD_ICON = URL.URL_BASE + "/account/avatar/upload";

    public static boolean needCrop;
    public static String uploadTag;
    public static String jsCallback;
    public static String jsArgs;

    private static Uri sCaptureUri;

    public static Intent getCaptureIntent() {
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

    /**
     * 应用可用的内存，MB
     */
    public static int getMaxMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null ? (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024) : manager.getMemoryClass();
    }

    public static WaitDialog upload(Activity activity, String path, boolean isEdit) {
        HttpChannel channel = new HttpChannel();
        WaitDialog waitDialog = new WaitDialog(channel);
        byte[] data;
        try {
            data = readFile(Uri.parse(path).getPath() == null ? path : Uri.parse(path).getPath());
        } catch (IOException e) {
            LOG.e(e);
            APP.sendMessage(8101, null);
            return waitDialog;
        }
        APP.showProgressDialog("上传中…");
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object answer) {
                if (what == 5) {
                    APP.sendMessage(8100, String.valueOf(answer));
                } else if (what == 0) {
                    APP.sendMessage(8101, null);
                }
            }
        });
        channel.post(URL.appendURLParamNoSign(URL_UPLOAD_ICON + "?edit=" + (isEdit ? 1 : 0)), data);
        return waitDialog;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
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
            in.close();
        }
        return data;
    }
}
