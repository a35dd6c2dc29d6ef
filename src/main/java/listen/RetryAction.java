package listen;

import app.fee.BookBrowserPresenter;

/**
 * Loads the chapter again after it failed to load (the retry of the read-aloud error).
 */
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
