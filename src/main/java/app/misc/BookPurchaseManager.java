package app.misc;

/**
 * 书架书的降价和待处理的购买：书架建好时记下要查一次，书架在前台时才查，书架销毁时放掉
 */
public class BookPurchaseManager {

    private static final BookPurchaseManager sInstance = new BookPurchaseManager();

    private boolean mShelfShown;
    private boolean mCheckPending;

    public static BookPurchaseManager getInstance() {
        return sInstance;
    }

    public synchronized void checkPendingOrders() {
        mCheckPending = true;
        if (mShelfShown) {
            check();
        }
    }

    public synchronized void onShelfResume() {
        mShelfShown = true;
        if (mCheckPending) {
            check();
        }
    }

    public synchronized void onShelfPause() {
        mShelfShown = false;
    }

    public synchronized void release() {
        mShelfShown = false;
        mCheckPending = false;
    }

    private void check() {
        mCheckPending = false;
    }
}
