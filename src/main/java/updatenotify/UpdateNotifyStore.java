package updatenotify;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateNotifyStore {

    // the list the reader's checkSerialNotify reads: the hashes of bookId + user name of the books
    // whose update reminder is on
    private static final String KEY = "serialNotify";

    public static void setUpdateNotify(String bookId, boolean on) {
        String num = String.valueOf((bookId + Account.getInstance().getUserName()).hashCode());
        List<String> nums = new ArrayList<>(Arrays.asList(SPHelperTemp.getInstance().getString(KEY, "").split(",")));
        nums.remove("");
        nums.remove(num);
        if (on) {
            nums.add(num);
        }
        SPHelperTemp.getInstance().setString(KEY, TextUtils.join(",", nums));
    }
}
