/*
 * Wraps BookShelfCoinDialog as a bookshelf popup with priority 7 and decides from SPHelperTemp
 * whether it may appear. isShow loads coin data and then reports shouldShowDialog's answer to a
 * listener; show posts the dialog's display to the application handler. Each dismissal of the
 * dialog is passed to BaseWindow through postDismiss. The rules: the first check stores -1 and
 * declines, -1 allows it, and otherwise it waits until the local midnight after the last saved
 * time, plus six days if the checkbox was ticked.
 */
package com.torbedor.iReader.ui.window;

import android.app.Dialog;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import popup.BaseWindow;

import java.util.TimeZone;

import coin.CoinDataLoader;

public class BookShelfCoinWindow extends BaseWindow<BookShelfFragment> implements DialogInterface.OnDismissListener {

    private CoinDataLoader mLoader;

    public BookShelfCoinWindow(BookShelfFragment fragment) {
        super(fragment);
        // Creates the dialog at once, so fragment.getActivity() must already return the host
        // activity.
        createDialog(fragment);
    }

    /**
     * Both keys are written by BookShelfCoinDialog.saveState and read in shouldShowDialog.
     */
    public final static String SP_TODAY_COIN_WINDOW_TIME = "sp_today_coin_window_time";

    public final static String SP_TODAY_COIN_WINDOW_IS_RECENTLY = "sp_today_coin_window_is_recently";

    private BookShelfCoinDialog mDialog;

    @Override
    public int getPriority() {
        return 7;
    }

    public final static int ACTIVITY_IN_PROGRESS = 1;//活动进行中

    public final static int ACTIVITY_END = 2;//活动已结束

    @Override
    public boolean canShow() {
        if (mDialog == null)
            return false;

        // False after clear(), since the dialog is gone.
        return !mDialog.isShowing();
    }

    public void clear() {
        // Afterwards canShow and isShowing return false and show does nothing.
        mDialog = null;
    }

    @Override
    public void dismiss() {
        if (isShowing())
            mDialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Called for every close of the dialog, whether from the close icon, the welfare button or
        // dismiss().
        super.postDismiss();
    }

    @Override
    public void show() {
        if (getFragment() == null)
            return;

        // Deferred to the handler, so the dialog is looked up again when the runnable runs, in
        // case clear() ran in between.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getDialog(BookShelfCoinWindow.this) != null)
                    getDialog(BookShelfCoinWindow.this).show();
            }
        });
    }

    public void isShow(final WinDowShowListener listener) {
        if (mLoader == null) {
            // The loader is built once and its callback keeps the listener from the first call;
            // later calls reload with that same callback.
            mLoader = new CoinDataLoader(new CoinDataLoader.LoadCallback() {

                @Override
                public void onLoadSuccess(int status) {
                    // A successful load with any status other than 1 calls the listener with
                    // nothing, while a failed load still checks the show rules.
                    if (status == 1) {
                        if (listener != null) {
                            listener.coinWindowShow(checkShouldShow(BookShelfCoinWindow.this));
                        }
                    }
                }

                @Override
                public void onLoadFail() {
                    if (listener != null) {
                        listener.coinWindowShow(checkShouldShow(BookShelfCoinWindow.this));
                    }
                }
            });
        }
        mLoader.load();
    }


    public static BookShelfCoinDialog getDialog(BookShelfCoinWindow window) {
        return window.mDialog;
    }

    public static boolean checkShouldShow(BookShelfCoinWindow window) {
        return window.shouldShowDialog();
    }

    private void createDialog(BookShelfFragment fragment) {
        if (mDialog == null) {
            FragmentActivity activity = fragment.getActivity();
            this.mDialog = new BookShelfCoinDialog(activity);
            mDialog.setOnDismissListener(this);
        }
    }

    private long getNextDayTime(long todayTime) {

        int rawOffset = TimeZone.getDefault().getRawOffset();
        long offsetTodayTime = todayTime + rawOffset;

        // 86,400,000 ms is one day.
        long remainder = 86400000;
        long tomorrowOffset = (offsetTodayTime % remainder);
        // With a +8h raw offset (28,800,000) and todayTime 7,200,000 (local 10:00), the offset
        // time is 36,000,000, its remainder is 36,000,000, and the result is 57,600,000, which is
        // the next local midnight; a raw offset leaves daylight saving out.
        long tomorrowTime = (todayTime - tomorrowOffset) + remainder;

        return tomorrowTime; // 返回的是明天0:0:0的时间戳，不带时区
    }

    private boolean shouldShowDialog() {
        long saveCoinWindowTime = SPHelperTemp.getInstance().getLong(SP_TODAY_COIN_WINDOW_TIME, 0L);
        // 0 is the default, meaning nothing has been stored yet.
        if (saveCoinWindowTime == 0L) { // 为0，首次记录，不弹窗
            SPHelperTemp.getInstance().setLong(SP_TODAY_COIN_WINDOW_TIME, -1L);
            return false;
        } else if (saveCoinWindowTime == -1L) { // 为-1，弹窗
            return true;
        }
        long todayCoinWindowTime = getNextDayTime(saveCoinWindowTime);
        long checkTime = System.currentTimeMillis();

        // Six days, 518,400,000 ms, computed in long arithmetic.
        Long maxTimeMinus = 86400000 * 6L;
        //超过明天时间弹窗，检查是否是近期不再出现弹出状态

        if (checkTime > todayCoinWindowTime) {
            boolean isRecent = SPHelperTemp.getInstance().getBoolean(SP_TODAY_COIN_WINDOW_IS_RECENTLY, false);
            if (isRecent) {
                // Uses >= here, while the next-day check above uses a strict >.
                return checkTime >= todayCoinWindowTime + maxTimeMinus;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Receives the result of the show rules after each coin data load that reaches a decision.
     */
    public interface WinDowShowListener {
        void coinWindowShow(boolean show);
    }
}
