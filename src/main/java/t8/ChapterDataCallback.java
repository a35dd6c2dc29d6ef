/*
 * Bridges the native engine's JNIChapterTWSDataCallback to a TWSManager: each request for a
 * chapter's tws data is forwarded to manager.getJNITwsJson, and its list is returned unchanged.
 */
package t8;

import com.torbedor.iReader.JNI.engine.JNIChapterTWSDataCallback;
import com.torbedor.iReader.JNI.engine.JNITwsJsonData;
import com.torbedor.iReader.read.Tws.TWSManager;

import java.util.List;

public class ChapterDataCallback implements JNIChapterTWSDataCallback {

    private final TWSManager manager;

    public ChapterDataCallback(TWSManager manager) {
        this.manager = manager;
    }

    @Override
    public List<JNITwsJsonData> getChapterTWSData(int chapterIndex) {
        return manager.getJNITwsJson(chapterIndex);
    }
}
