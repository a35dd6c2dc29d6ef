package com.torbedor.iReader.read.ui;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import b9.BookPageListener;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;

import d8.AdCallbackHolder;

import ia.StringUtil;

import e8.BookOpener;

import sa.BookPlayInfo;

import app.fee.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public BookBrowserAudioLayout audioLayout;
    public JNINavigationCallback navigationCallback;
    public boolean isAdRefreshing;
    public boolean isAudioLoaded;
    public boolean isBookLoaded;
    public boolean bookOpened;
    public boolean isChapterLoaded;
    public long startTime;
    public AdCallbackHolder adCallbackHolder;
    public String adReadStartKey = "ad_read_start";
    public int chapterIndex = -1;
    public Time currentTime = new Time();
    public float chapterId = -1.0f;
    public float brightnessLevel = 0.0f;

    // Shows the audio layout for the given play info when it has a positive id and a name.
    public void bindAudioLayout(final BookPlayInfo info, boolean flag) {
        // Integer.valueOf throws NumberFormatException on a non-numeric id, so an id like "abc" is
        // not filtered here but fails this check; only ids parsing to 1 or more pass.
        if (info == null || TextUtils.isEmpty(info.id) || Integer.valueOf(info.id).intValue() <= 0 || StringUtil.isEmpty(info.name)) {
            return;
        }
        // Validation runs before the layout check, so a null layout silently drops even valid info
        // without reporting exposure.
        if (this.audioLayout == null) {
            return;
        }
        this.audioLayout.setData(info);
        this.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The club page link embeds id, name and try-play state as raw query values; a
                // name containing '&' or '=' is passed unescaped.
                BookOpener.open(BookBrowserFragment.this.getActivity(), "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id=" + info.id + "&name=" + info.name + "&reqType=26&tryPlay=" + info.getTryPlay(), null, -1, true);
                ((BookBrowserPresenter) BookBrowserFragment.browserPresenter(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.currentBookId(), BookBrowserFragment.this.currentBookName(), info.id, info.name, "bk");
            }
        });
        this.audioLayout.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles: the current playing state of info decides between pause
                // and play, and each branch reports its own action label.
                if (info.isPlaying()) {
                    BookBrowserFragment.getAudioLayout(BookBrowserFragment.this).pausePlayback();
                    ((BookBrowserPresenter) BookBrowserFragment.pauseReportPresenter(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.currentBookId(), BookBrowserFragment.this.currentBookName(), info.id, info.name, "pause");
                } else {
                    ((BookBrowserPresenter) BookBrowserFragment.getPresenterRef(BookBrowserFragment.this)).reportEarClubClick(BookBrowserFragment.this.currentBookId(), BookBrowserFragment.this.currentBookName(), info.id, info.name, "play");
                    // A network type of -1 is treated as offline, so play is refused with a toast
                    // and nothing is loaded.
                    if (Device.getNetworkType() == -1) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                    } else if (!BookBrowserFragment.getAudioLayout(BookBrowserFragment.this).playLastChapter((BookBrowserPresenter) BookBrowserFragment.playbackPresenter(BookBrowserFragment.this))) {
                        ((BookBrowserPresenter) BookBrowserFragment.playlistPresenter(BookBrowserFragment.this)).loadPlaylist(info, true);
                    }
                }
            }
        });
        // The layout becomes visible only after both click listeners are attached, so it is never
        // shown without handlers.
        this.audioLayout.setVisibility(View.VISIBLE);
        // Exposure is reported on every successful bind, so binding the same info twice reports
        // twice.
        this.mPresenter.reportListenExpose(currentBookId(), currentBookName(), info.id);
    }

}
