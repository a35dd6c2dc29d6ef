/*
 * Keeps process-wide TTS state in statics: the last status, the book being read aloud, and the
 * listeners told of each change. entryTTSPlayScreen makes a book current, saves it, and opens the
 * play screen plugin with its path, id and auto-play flag. releaseWhenSpecialStatusIsOccured
 * undoes that: it clears the book and its saved copy, and reports Uninit.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;

import java.util.concurrent.CopyOnWriteArrayList;

import e8.BookOpener;

public class TTSEntryUtils {

    /**
     * setStatus iterates a copy-on-write snapshot, so a listener may remove itself inside
     * onStateChange without breaking the loop.
     */
    private static final CopyOnWriteArrayList<ITTSStatusListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile TTSStatus sStatus = TTSStatus.Uninit;
    private static volatile TTSSaveBean sCurrentBook;

    public static void addStatusListener(ITTSStatusListener listener) {
        // Null is ignored, and the contains check stops duplicates, so each listener hears a
        // change once.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeStatusListener(ITTSStatusListener listener) {
        sListeners.remove(listener);
    }

    public static void setStatus(TTSStatus status, int position) {
        // The status is stored before listeners run, so a listener calling isTTSPlaying sees the
        // new value.
        sStatus = status;
        for (ITTSStatusListener listener : sListeners) {
            listener.onStateChange(status, position);
        }
    }

    public static boolean isTTSPlaying() {
        return sStatus == TTSStatus.Play;
    }

    public static boolean isTTSPaused() {
        return sStatus == TTSStatus.Pause;
    }

    public static boolean isCurrentBookTTSPlaying(String bookPath, int bookId) {
        // The volatile field is read once so the null check and both comparisons use the same
        // book.
        TTSSaveBean book = sCurrentBook;
        if (!isTTSPlaying() || book == null) {
            return false;
        }
        // A match needs an equal path or an equal positive id. A null path with id 0 never
        // matches, even if the stored book's id is also 0.
        return (bookPath != null && bookPath.equals(book.getFilePath())) || (bookId > 0 && bookId == book.getBookId());
    }

    public static void entryTTSPlayScreen(TTSSaveBean book, boolean fromWidget, boolean autoPlay, Bundle extras) {
        if (book == null) {
            return;
        }
        sCurrentBook = book;
        UtilTools.saveTTSBeanToSp(book);
        // The caller's extras are copied so the added keys do not change the caller's bundle.
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("FilePath", book.getFilePath());
        args.putInt("BookId", book.getBookId());
        args.putBoolean("autoPlay", autoPlay);
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("pluginwebdiff_tts") + "/TTSPlayFragment", args);
    }

    public static void releaseWhenSpecialStatusIsOccured() {
        sCurrentBook = null;
        UtilTools.saveTTSBeanToSp(null);
        setStatus(TTSStatus.Uninit, 0);
    }
}
