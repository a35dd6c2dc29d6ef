// Stand-in for the listen-book player plug-in (the store plug-in's "book club" player, a separate
// APK with its audio engine, not here): it plays no sound. It keeps the chapter it plays, the
// position and the player's state (0 stopped, 1 preparing, 3 playing, 4 paused), the play list and
// the last chapter played of each book, and tells the listeners the app registered. It sells
// nothing: an order goes to the app's server, which refuses it.
package com.torbedor.iReader.plugin.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vb.OrderRequest;

public final class VoicePlayer {

    private static final VoicePlayer INSTANCE = new VoicePlayer();

    private final List<PluginRely.OnPlayStateChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bundle> lastPlayed = new HashMap<>();
    private List<ChapterBean> playList = new ArrayList<>();
    private Bundle playing;
    private int state;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void addListener(PluginRely.OnPlayStateChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PluginRely.OnPlayStateChangedListener listener) {
        listeners.remove(listener);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized Bundle getPlaying() {
        return playing == null ? null : new Bundle(playing);
    }

    public synchronized Bundle getLastPlayed(int bookId) {
        Bundle last = lastPlayed.get(bookId);
        return last == null ? null : new Bundle(last);
    }

    public synchronized List<ChapterBean> getPlayList() {
        return new ArrayList<>(playList);
    }

    public synchronized void setPlayList(List<ChapterBean> chapters) {
        playList = chapters == null ? new ArrayList<ChapterBean>() : new ArrayList<>(chapters);
    }

    public void play(int bookId, String bookName, int chapterId, String chapterName, int type, int position) {
        Bundle task = new Bundle();
        task.putInt("mBookId", bookId);
        task.putString("mBookName", bookName);
        task.putInt("mChapterId", chapterId);
        task.putString("mChapterName", chapterName);
        task.putInt("mType", type);
        task.putInt("mPosition", position);
        task.putInt("mDuration", 0);
        synchronized (this) {
            playing = task;
            lastPlayed.put(bookId, task);
        }
        for (PluginRely.OnPlayStateChangedListener listener : listeners) {
            listener.loadPlayTaskerFinish(new Bundle(task));
        }
        setState(1);
        setState(3);
    }

    public void resume(int bookId, int chapterId, int type, boolean play) {
        Bundle current = getPlaying();
        if (current == null || current.getInt("mBookId") != bookId
                || chapterId != -1 && current.getInt("mChapterId") != chapterId) {
            Bundle last = getLastPlayed(bookId);
            int chapter = chapterId != -1 ? chapterId : last != null ? last.getInt("mChapterId") : 1;
            boolean same = last != null && last.getInt("mChapterId") == chapter;
            play(bookId, last == null ? null : last.getString("mBookName"), chapter,
                    same ? last.getString("mChapterName") : null, type, same ? last.getInt("mPosition") : 0);
        } else if (play) {
            setState(3);
        }
        if (!play) {
            pause();
        }
    }

    public void pause() {
        if (getState() == 1 || getState() == 3) {
            setState(4);
        }
    }

    public void stop() {
        if (getState() != 0) {
            setState(0);
        }
    }

    // This stand-in has no audio catalog, so no audio edition of a book is found.
    public void fetchSameAudioInfo(String bookId) {
    }

    // Sends the order to the app's server, as it was made; the server's answer is passed on as
    // refused, since this player sells nothing.
    public void order(Object request, final Object listener) {
        if (!(request instanceof OrderRequest)) {
            return;
        }
        final OrderRequest order = (OrderRequest) request;
        final int chapterId = order.chapterIds == null || order.chapterIds.isEmpty() ? 0 : order.chapterIds.get(0);
        String form = "bid=" + order.bookId + "&cid=" + chapterId + "&bookType=" + order.bookType + "&orderType=" + order.orderType
                + "&source=" + order.source + "&from=" + order.from + "&autoBuy=" + (order.autoBuy ? 1 : 0) + "&buyAll=" + (order.buyAll ? 1 : 0);
        PluginRely.postUrlString(false, PluginRely.appendURLParam(URL.URL_CHAPTER_ORDER), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object data, Object... args) {
                order.succeed = false;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (listener instanceof PlayListener) {
                        ((PlayListener) listener).cancel(order.bookId, chapterId);
                    }
                });
            }
        }, null, form);
    }

    private void setState(int newState) {
        Bundle task;
        synchronized (this) {
            state = newState;
            task = playing == null ? new Bundle() : new Bundle(playing);
        }
        for (PluginRely.OnPlayStateChangedListener listener : listeners) {
            listener.onPlayerStateChanged(task, newState);
        }
    }
}
