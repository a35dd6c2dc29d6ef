/*
 * Singleton whose login-success hook only tells the bookshelf that its content changed.
 */
package presenter;

import app.misc.BookShelf;

public class BookPresenter {
    private static final BookPresenter INSTANCE = new BookPresenter();

    public static BookPresenter getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        BookShelf.getInstance().notifyShelfChanged();
    }
}
