/*
 * Records which account the one-time shelf setup last ran for, by storing its user name. It runs
 * that setup on a given handler, or inline when no handler is passed.
 */
package shelf;

import android.os.Handler;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;

public class AccountInitHelper {

    public static final String KEY_ACCOUNT_INIT = "account_init_user";

    public static boolean isNeeded() {
        String done = SPHelper.getInstance().getString(KEY_ACCOUNT_INIT, "");
        // True when the stored name differs from the current user or nothing is stored yet. An
        // empty stored name counts as needed even when the current name is also empty.
        return !done.equals(Account.getInstance().getUserName()) || done.length() == 0;
    }

    public static void start(Handler handler) {
        // The name is captured now, so a posted runnable records the user from call time, not from
        // when it runs.
        final String userName = Account.getInstance().getUserName();
        Runnable init = new Runnable() {
            @Override
            public void run() {
                SPHelper.getInstance().setString(KEY_ACCOUNT_INIT, userName);
                ShelfDataManager.getInstance().scheduleDownloadBookshelf(true);
            }
        };
        if (handler != null) {
            handler.post(init);
        } else {
            init.run();
        }
    }
}
