package historypresenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import e8.BookOpener;
import history.ReadHistoryDbHelper;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> {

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
        if (!TextUtils.isEmpty(info.mFilePath)) {
            BookOpener.openBook(getView().getActivity(), info.mFilePath, null, -1, true);
        } else {
            BookOpener.openBook(info.mBookId, new Bundle());
        }
    }
}
