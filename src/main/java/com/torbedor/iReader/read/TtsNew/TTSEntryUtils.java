package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;

import java.util.concurrent.CopyOnWriteArrayList;

import e8.BookOpener;

/**
 * 听书的入口与状态：当前在听的书、播放状态，状态变化告诉登记的监听（书架、阅读记录的播放图标）
 */
public class TTSEntryUtils {

    private static final CopyOnWriteArrayList<ITTSStatusListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile TTSStatus sStatus = TTSStatus.Uninit;
    private static volatile TTSSaveBean sCurrentBook;

    public static void addStatusListener(ITTSStatusListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeStatusListener(ITTSStatusListener listener) {
        sListeners.remove(listener);
    }

    /**
     * 播放状态变了：记下并告诉监听，position 是在听的书的书号
     */
    public static void setStatus(TTSStatus status, int position) {
        sStatus = status;
        for (ITTSStatusListener listener : sListeners) {
            listener.onStateChange(status, position);
        }
    }

    public static TTSStatus getStatus() {
        return sStatus;
    }

    public static boolean isTTSPlaying() {
        return sStatus == TTSStatus.Play;
    }

    public static boolean isTTSPaused() {
        return sStatus == TTSStatus.Pause;
    }

    public static boolean isCurrentBookTTSPlaying(String bookPath, int bookId) {
        TTSSaveBean book = sCurrentBook;
        if (!isTTSPlaying() || book == null) {
            return false;
        }
        return (bookPath != null && bookPath.equals(book.getFilePath())) || (bookId > 0 && bookId == book.getBookId());
    }

    /**
     * 打开听书页听这本书，书记到 SPHelper 里以便下次接着听
     */
    public static void entryTTSPlayScreen(TTSSaveBean book, boolean fromWidget, boolean autoPlay, Bundle extras) {
        if (book == null) {
            return;
        }
        sCurrentBook = book;
        UtilTools.saveTTSBeanToSp(book);
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("FilePath", book.getFilePath());
        args.putInt("BookId", book.getBookId());
        args.putBoolean("autoPlay", autoPlay);
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("pluginwebdiff_tts") + "/TTSPlayFragment", args);
    }

    /**
     * 在听的书被删了等特殊情况：停下听书并清掉记下的书
     */
    public static void releaseWhenSpecialStatusIsOccured() {
        sCurrentBook = null;
        UtilTools.saveTTSBeanToSp(null);
        setStatus(TTSStatus.Uninit, 0);
    }
}
