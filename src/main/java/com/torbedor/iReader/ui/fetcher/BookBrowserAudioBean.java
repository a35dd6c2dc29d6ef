/*
 * Holds audio-book fields parsed by fastjson under the given JSON names, and answers playback
 * questions about that book. The flags are plain comparisons of readMode and autoPlay with fixed
 * codes. hasPlayed and isPlaying ask PluginManager2 for stored progress or current playback and
 * match its numeric book ids against the string bookId.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.entity.ChapterBean;

import player.PluginManager2;

public class BookBrowserAudioBean {

    @JSONField(name = "bookId")
    public String bookId;

    @JSONField(name = "audioType")
    public int audioType;

    @JSONField(name = "isListenRead")
    public int readMode;    // 1：听阅,2：AI有声

    @JSONField(name = "autoPlay")
    public int autoPlay;

    @JSONField(name = "picUrl")
    public String picUrl;

    @JSONField(name = "bookName")
    public String bookName;

    @JSONField(name = "pv")
    public String pv;

    @JSONField(name = "player")
    public String player;

    public boolean canAutoPlay() {
        return autoPlay == 1;
    }

    /**
     * Needs bookId to parse as an int; a null or non-numeric id makes Integer.valueOf throw
     * NumberFormatException, and the result is false.
     */
    public boolean hasPlayed() {
        int id;
        try {
            id = Integer.valueOf(bookId);
        } catch (NumberFormatException e) {
            return false;
        }
        ChapterBean chapterBean = PluginManager2.getInstance().getChapterOfBook(id);
        // A stored chapter counts as played when either its chapter id or its position is
        // positive.
        if (chapterBean != null && (chapterBean.getChapterId() > 0 || chapterBean.mPosition > 0)) {
            return true;
        }
        return false;
    }

    public boolean isListenRead() {
        return readMode == 1;
    }

    public boolean isAIRead() {
        return readMode == 2;
    }

    /**
     * True only when the play state code is 3 and the playing chapter's book id, turned into a
     * string, equals bookId exactly; 1024 matches "1024" but not "01024".
     */
    public boolean isPlaying() {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        boolean isTarget = false;
        PluginManager2 manager = PluginManager2.getInstance();
        if (manager.getPlayState() == 3) {
            if (manager.getPlayingChapter() != null) {
                String bookId2 = String.valueOf(manager.getPlayingChapter().mBookId);
                boolean equals = bookId2.equals(bookId);
                if (equals) {
                    isTarget = true;
                    return isTarget;
                }
            }
        }
        return isTarget;
    }
}
