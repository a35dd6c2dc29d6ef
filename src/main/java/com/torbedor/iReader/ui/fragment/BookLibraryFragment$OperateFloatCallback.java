/*
 * Receives the floating-window fetch result for a book library fragment. A non-null item is turned
 * into a float view, added and shown through a runnable posted to the application handler. A
 * failure clears the fetcher's shared requested flag.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fetcher.OperateFloatFetcher;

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
        // The view is built and added only inside the posted runnable, and that step is skipped if
        // the fragment has no activity by the time it runs.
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
