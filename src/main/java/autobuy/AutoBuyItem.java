package autobuy;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

import web.Browser;

/**
 * 正在下单的一项（书或章节）
 */
public class AutoBuyItem {

    private final int mId;
    private final int mType;

    public AutoBuyItem(int id, int type) {
        mId = id;
        mType = type;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    /**
     * 登录回来后接着打开收费页
     */
    public void startFee(String feeUrl, int id, int type) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Browser.open(activity, feeUrl, false);
        }
    }
}
