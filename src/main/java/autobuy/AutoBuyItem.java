package autobuy;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

import web.Browser;

public class AutoBuyItem {

    private int mId;
    private int mType;

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public void startFee(String feeUrl, int id, int type) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Browser.open(activity, feeUrl, false);
        }
    }
}
