package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fetcher.OperateFloatFetcher;

/**
 * 书城运营浮层取到后：在书城页上加上浮层并显示；取不到时允许下次再取
 */
final class BookLibraryFragment$OperateFloatCallback implements OperateFloatFetcher.FetchCallback {
    private final BookLibraryFragment mFragment;

    BookLibraryFragment$OperateFloatCallback(BookLibraryFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(final FloatWindowItem item) {
        if (item == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mFragment.getActivity() == null) {
                    return;
                }
                mFragment.addFloatView(mFragment.createOperateFloatView(item));
                mFragment.showFloatView();
            }
        });
    }

    @Override
    public void onFail(int code, String msg) {
        OperateFloatFetcher.getInstance().setRequested(false);
    }
}
