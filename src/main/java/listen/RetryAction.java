/*
 * Runnable that reloads chapter content for the presenter's current book id. It does nothing when
 * the presenter or its view is missing.
 */
package listen;

import app.fee.BookBrowserPresenter;

public class RetryAction implements Runnable {

    private final BookBrowserPresenter mPresenter;

    public RetryAction(BookBrowserPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void run() {
        if (mPresenter != null && mPresenter.getView() != null) {
            mPresenter.loadChapterContent(mPresenter.getView().getBookIdString(), false);
        }
    }
}
