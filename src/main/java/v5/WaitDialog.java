package v5;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

/**
 * 上传时的等待框：取消时停止上传
 */
public class WaitDialog {
    private final HttpChannel mChannel;

    public WaitDialog(HttpChannel channel) {
        mChannel = channel;
    }

    public void cancelUpload() {
        mChannel.cancel();
        APP.hideProgressDialog();
    }
}
