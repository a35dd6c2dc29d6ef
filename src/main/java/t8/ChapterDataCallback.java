package t8;

import com.torbedor.iReader.JNI.engine.JNIChapterTWSDataCallback;
import com.torbedor.iReader.JNI.engine.JNITwsJsonData;
import com.torbedor.iReader.read.Tws.TWSManager;

import java.util.List;

/**
 * 排版引擎排一章时来要这章的文字与音频对齐数据，从同步朗读的缓存里取
 */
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
