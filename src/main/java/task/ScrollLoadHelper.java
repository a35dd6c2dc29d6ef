/*
 * Base helper holding an error number, an account change callback and a volatile cancel flag;
 * newTask clears the flag and isVaild reports whether it is still clear.
 */
package task;

import com.torbedor.iReader.account.IAccountChangeCallback;

import java.util.Map;

import s3.RequestSigner;

public class ScrollLoadHelper {

    protected int mErrorno;
    protected IAccountChangeCallback mAccountChangeCallback;

    private volatile boolean mCanceled;

    public static void addSignParam(Map<String, String> params) {
        RequestSigner.addSignParams(params);
    }

    protected void newTask() {
        mCanceled = false;
    }

    protected boolean isVaild() {
        return !mCanceled;
    }
}
