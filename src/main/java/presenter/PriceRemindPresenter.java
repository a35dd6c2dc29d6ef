/*
 * Shows the books that have price reminders by listening to the shared BookPurchaseManager.
 * onCreate registers this presenter and asks the manager to refresh, and onDestroy unregisters it.
 * Each callback is moved onto the UI thread before it touches the book list or the view.
 */
package presenter;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;
import java.util.List;

import app.misc.BookPurchaseManager;

public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements BookPurchaseManager.PriceRemindListener {

    /**
     * This live list is handed to the view by getBookList. It is changed in place, and only inside
     * UI-thread runnables, so the view's reference stays valid.
     */
    private final List<PriceRemindBook> mBooks = new ArrayList<>();

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    public List<PriceRemindBook> getBookList() {
        return mBooks;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the refresh ensures the answer to this refresh reaches the listener.
        BookPurchaseManager.getInstance().addPriceRemindListener(this);
        BookPurchaseManager.getInstance().refresh();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the parent teardown, so the manager stops calling this presenter.
        BookPurchaseManager.getInstance().removePriceRemindListener(this);
        super.onDestroy();
    }

    @Override
    public void onPriceRemindChanged(final List<PriceRemindBook> priceRemindBooks, String title) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is replaced even when no view is attached, so a later view still finds
                // the latest books.
                mBooks.clear();
                mBooks.addAll(priceRemindBooks);
                if (isViewAttached()) {
                    getView().hideError();
                    getView().refreshData();
                }
            }
        });
    }

    @Override
    public void onError() {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        });
    }
}
