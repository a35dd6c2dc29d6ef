package upload;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import http.HttpEvent;
import http.HttpEventListener2;

/**
 * 网页发起的头像上传：拍一张照片（存到应用的缓存目录），需要时先裁剪，再上传；
 * 上传完发消息 8100（内容是服务器的回答），网页页再调用页面的 jsCallback
 */
public class UploadIconHelper {
    public static final String URL_UPLOAD_ICON = URL.URL_BASE + "/account/avatar/upload";

    /** 上传前要先裁剪 */
    public static boolean needClip;
    /** 上传完要调用的页面函数及其参数 */
    public static String jsCallback;
    public static String jsArgs;

    private static Uri sImageUri;

    /**
     * 拍照的 intent，照片存到 getImageUri()
     */
    public static Intent getPickIntent() {
        sImageUri = Uri.fromFile(new File(PATH.getCacheDir(), "upload_icon.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sImageUri);
        return intent;
    }

    public static Uri getImageUri() {
        return sImageUri;
    }

    public static String getPath(String uri) {
        return Uri.parse(uri).getPath();
    }

    public static void upload(ActivityBase activity, String path, boolean fromWeb) {
        byte[] data;
        try {
            data = readFile(path);
        } catch (IOException e) {
            LOG.e(e);
            APP.showToast("图片读取失败");
            return;
        }
        APP.showProgressDialog("上传中...");
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object answer) {
                if (what == 5) {
                    APP.sendMessage(8100, String.valueOf(answer));
                } else if (what == 0) {
                    APP.hideProgressDialog();
                    APP.showToast("上传失败，请稍后重试");
                }
            }
        });
        channel.post(URL.appendURLParamNoSign(URL_UPLOAD_ICON), data);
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
