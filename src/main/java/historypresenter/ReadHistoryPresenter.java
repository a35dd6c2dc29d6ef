/*
 * Shows the reading history and opens the book a tapped row points to. loadData reads every
 * history row from the database helper and hands it to the attached view. A click takes one of
 * three routes: a server fetch when the row has a positive book id but its file is gone, a local
 * open by file path, or an open by id with an empty bundle. The fetcher is built on the first
 * fetch, reused by later clicks and released in onDestroy.
 */
package historypresenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import e8.BookOpener;
import history.ReadHistoryDbHelper;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> {

    private ReadHistoryFetcher fetcher;

    public ReadHistoryPresenter(ReadHistoryFragment view) {
        super(view);
    }

    public void loadData() {
        if (isViewAttached()) {
            getView().setData(ReadHistoryDbHelper.getInstance().getReadHistory());
        }
    }

    public void onItemClick(ReadHistoryInfo info) {
        if (info == null || !isViewAttached()) {
            return;
        }
        // This check comes first, so a row that has both a positive id and a stale path is fetched
        // and never reaches the path branch.
        if (info.mBookId > 0 && !FILE.isExist(info.mFilePath)) {
            // an online book no longer on disk: the server's command for it opens it
            if (fetcher == null) {
                // One fetcher serves every later click; it is only released when the presenter is
                // destroyed.
                fetcher = new ReadHistoryFetcher(null);
            }
            ReadHistoryModel model = new ReadHistoryModel();
            model.bookId = String.valueOf(info.mBookId);
            fetcher.fetchBookInfo(model);
        } else if (!TextUtils.isEmpty(info.mFilePath)) {
            BookOpener.openBook(getView().getActivity(), info.mFilePath, null, -1, true);
        } else {
            // Reached only with a null or empty path when the first branch did not apply.
            BookOpener.openBook(info.mBookId, new Bundle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fetcher exists only if some click took the fetch branch, so it may still be null
        // here.
        if (fetcher != null) {
            fetcher.release();
        }
    }
}
