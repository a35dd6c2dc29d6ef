/*
 * Tracks a recover state and a book to recover, both kept in SPHelperTemp preferences so they
 * persist across runs. The state is cached in recoverState, where 0 means nothing has been set yet
 * and reads fall through to the stored value; setRecoverState updates the cache and the preference
 * together. queryRecoverBook returns the book stored under KEY_RECOVER_BOOK_ID only when
 * canRecover accepts the given activity.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;

import app.book.BookItem2;

public class TabStatistics {
    public static final String KEY_DAY_OF_MONTH = "key_to_store_day_of_month";

    // 视窗状态
    public static final int STATE_IDLE = 0;
    public static final int STATE_READING = 1;
    public static final int STATE_BOOK = 2;
    public static final int STATE_PDF = 3;
    public static final int STATE_COMIC = 4;
    public static final int STATE_VIDEO = 5;
    public static final int STATE_TXT = 6;
    public static final int STATE_EPUB = 7;
    public static final int STATE_WEB = 8;
    public static final int STATE_OTHER = 9;


    public static final String KEY_RECOVER = "state_recover";
    public static final String KEY_RECOVER_BOOK_ID = "state_recover_key_id";
    public static final String KEY_RECOVER_TIME = "state_recover_time";
    public static final String KEY_RECOVER_STORE_TYPE = "state_recover_store_type";

    public static final long RECOVER_TIMEOUT_MS = 60000; // 1 minutes

    /**
     * 0 serves both as STATE_IDLE and as "not yet set", so an in-memory idle state always re-reads
     * the stored value.
     */
    public static int recoverState = 0;

    public static BookItem2 queryRecoverBook(ActivityBase activity) {
        long bookId = SPHelperTemp.getInstance().getLong(KEY_RECOVER_BOOK_ID, -1);
        // -1 means no book id is stored, and the database is then not queried.
        if (bookId == -1) {
            return null;
        }

        BookItem2 book = DBAdapter.getInstance().queryBookWithHolder(bookId);

        // The database lookup runs before this check, so its result is discarded when recovery is
        // refused.
        if (canRecover(activity)) {
            return book;
        }

        return null;
    }

    public static int getRecoverState() {
        if (recoverState == 0) {
            return SPHelperTemp.getInstance().getInt(KEY_RECOVER, 0);
        }

        return recoverState;
    }

    public static int getRecoverStoreType() {
        return SPHelperTemp.getInstance().getInt(KEY_RECOVER_STORE_TYPE, 0);
    }

    public static boolean canRecover(ActivityBase mActivity) {
        if (mActivity == null)
            return false;

        // Recovery is refused on the PDF activity, matched by exact class name, and on any reading
        // page.
        String strPDFActivityName = "com.torbedor.iReader.PDF2.ui.ActivityPDF2";
        boolean isPDFActivity = mActivity.getClass().getName()
                .equals(strPDFActivityName);

        return !isPDFActivity && !mActivity.isReadingPage();
    }

    /**
     * 启动activity，intent带数据时设置恢复状态
     */
    public static void startActivityWithRecover(Activity activity, Intent intent) {
        if (intent == null || activity == null)
            return;

        // Only intents that carry a data URI set the state to STATE_READING; other intents start
        // the activity without touching it.
        if (intent.getData() != null)
            setRecoverState(STATE_READING);

        activity.startActivity(intent);
    }

    public static void setRecoverState(int status) {
        // A value equal to the current state (the stored one while none is set in this process)
        // skips the preference write. A changed value is kept in memory and persisted together.
        if (getRecoverState() == status)
            return;

        // Example: with 1 stored and a cache of 0, setRecoverState(1) returns early and the cache
        // stays 0, yet getRecoverState still answers 1 from the preference.
        recoverState = status;
        SPHelperTemp.getInstance().setInt(KEY_RECOVER, recoverState);
    }

}
