/*
 * Hosts the short-play detail page. It builds the fragment through BookOpener from the DETAIL_PAGE
 * class name and passes it the launch intent's extras, or an empty Bundle. It then adds the
 * fragment as the whole content view, and finishes if the fragment can't be built.
 */
package com.torbedor.app.vod.scene.ui.guanyue;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import e8.BookOpener;

public class ShortPlayActivity extends ActivityBase {
    public static final String DETAIL_PAGE = "com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the page itself, so adding it again would
        // stack a duplicate.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        BaseFragment page = BookOpener.createFragment(BookOpener.getFragmentUrl(DETAIL_PAGE),
                extras == null ? new Bundle() : extras);
        if (page == null) {
            finish();
            return;
        }
        // added through the support FragmentManager: the page's view models and view lifecycle need it
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }
}
