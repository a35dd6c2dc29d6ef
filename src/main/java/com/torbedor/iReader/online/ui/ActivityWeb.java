/*
 * Hosts one WebFragment page full-screen. onCreate sets a frame layout as the root and gives the
 * fragment a copy of the launching intent's extras. It then hands the page from newPage to the
 * cover fragment manager, and subclasses change the page by overriding newPage. clearWebCache
 * clears the shared WebView cache and logs any failure instead of throwing it.
 */
package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

public class ActivityWeb extends ActivityBase {

    public static void clearWebCache() {
        try {
            new WebView(APP.getAppContext()).clearCache(true);
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new WrapNoSaveStateFrameLayout(this);
        setContentView(root);
        // The fragment gets its own copy of the extras, not the intent's Bundle, and an empty
        // Bundle when the intent carries none.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        getCoverFragmentManager().startFragment(newPage(args), root);
    }

    protected WebFragment newPage(Bundle args) {
        return WebFragment.newInstance(args);
    }
}
