/*
 * Relays player events to the PlaySwitchTrace singleton, always posting the work through
 * IreaderApplication.post. Load finishes and states 1 and 3 start a switch display with book,
 * cover and chapter details. Completion, errors, cancel and fee loading cancel the switch.
 * Position changes update the float window's progress percentage.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class PlayerNotifier extends BufferingEndTrace {

    @Override
    public void loadFeeTasker(ChapterBean chapter) {
        // Fee loading cancels any switch with state 5.
        update(5);
    }

    /**
     * If a switch is already active for this book id and type, it is canceled with the new state.
     * Only states 1 and 3 start one. A non-empty audioId is used as the book name, otherwise
     * chapter.mBookName is used, so passing "" shows the chapter's book name.
     */
    private void update(ChapterBean chapter, String audioId, int state) {
        IreaderApplication.getInstance().post(() -> {
                PlaySwitchTrace monitor = PlaySwitchTrace.getInstance();
                if (monitor == null || chapter == null) {
                    return;
                }
                boolean cancel = monitor.hasActiveSwitch(chapter.mBookId, chapter.mType);
                if (cancel) {
                    monitor.cancelSwitch(state);
                    return;
                }
                if (state == 1
                        || state == 3) {
                    int bookId = chapter.mBookId;
                    String coverUrl = BookCoverManager.getCoverUrl(chapter.mType, bookId);
                    String bookName = audioId;
                    if (StringUtils.isEmpty(audioId)) {
                        bookName = chapter.mBookName;
                    }
                    String chapterName = chapter.mChapterName;
                    monitor.startSwitch(bookId, coverUrl, bookName, chapterName, state, chapter.mType);
                }
            }
        );
    }

    /**
     * Cancels with the given state regardless of which chapter is playing.
     */
    private void update(int state) {
        IreaderApplication.getInstance().post(() -> {
            PlaySwitchTrace monitor = PlaySwitchTrace.getInstance();
            monitor.cancelSwitch(state);
        });
    }


    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String audioid) {
        // Position 0 is passed in the state slot of startSwitch.
        startNotification(chapter, audioid, 0);
    }

    private void startNotification(ChapterBean chapter, String audioId, int position) {
        IreaderApplication.getInstance().post(() -> {
            int bookId = chapter.mBookId;
            // Argument order is (type, bookId), the same as the call in update(chapter, ...).
            String coverUrl = BookCoverManager.getCoverUrl(chapter.mType, bookId);
            // The preference is the reverse of update: chapter.mBookName comes first, and audioId
            // is used only when the book name is empty.
            String bookName;
            if (StringUtils.isEmpty(chapter.mBookName)) {
                bookName = audioId;
            }else {
                bookName = chapter.mBookName;
            }
            String chapterName = chapter.mChapterName;
            PlaySwitchTrace.getInstance().startSwitch(bookId, coverUrl, bookName, chapterName, position, chapter.mType);
            });
    }

    @Override
    public void onPlayPositionChanged(ChapterBean chapter, int position) {
        if (chapter != null) {
            IreaderApplication.getInstance().post(() -> {
                // Float division gives a percentage. For example, mPosition 30000 and mDuration
                // 120000 give 25.0. A zero duration makes the result infinite or NaN instead of
                // throwing.
                FloatWindowHelper.getInstance().onProgressChange(chapter.mPosition * 1.0f / chapter.mDuration * 100.0f);
            });
        }
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String audioId, int state) {
        update(chapter, audioId, state);
    }

    @Override
    public void onCompletion(ChapterBean chapter) {
        update(0);
    }

    @Override
    public void onMediaError(int what, int extra, Exception exception) {
        update(0);
    }

    @Override
    public void cancel(int bookId, int chapterId) {
        update(0);
    }
}
