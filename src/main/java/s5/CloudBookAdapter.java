/*
 * Book adapter: the info line is the author, and the status label comes from the download status
 * code.
 */
package s5;

import android.content.Context;

import com.torbedor.iReader.cloud3.vo.CloudBook;

public class CloudBookAdapter extends CloudListAdapter<CloudBook> {

    public CloudBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected String describe(CloudBook item) {
        return item.mAuthor;
    }

    @Override
    protected String state(CloudBook item) {
        // Codes 1 to 3 each give one label, 4 picks between two labels by shelf state, and any
        // other code gives the default.
        switch (item.mDownStatus) {
            case 1:
                return "下载中";
            case 2:
                return "继续";
            case 3:
                return "重试";
            case 4:
                return item.mIsInBookShelf ? "阅读" : "加入书架";
            default:
                return "下载";
        }
    }
}
