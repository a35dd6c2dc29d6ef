package presenter;

import app.misc.BookShelf;

/**
 * 书架上书的显示；登录成功后书架按新账号重新显示
 */
public class BookPresenter {
    private static final BookPresenter INSTANCE = new BookPresenter();

    public static BookPresenter getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        BookShelf.getInstance().notifyShelfChanged();
    }
}
