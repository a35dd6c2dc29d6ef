package chapterlimit;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.voice.entity.Relation;

/**
 * The limit on the chapters that may be listened to (type 1: the AI voice) of a book that has an
 * audio edition; 0 (the default) is no limit.
 */
public class ChapterLimitChecker {

    private static final ChapterLimitChecker INSTANCE = new ChapterLimitChecker();

    public static ChapterLimitChecker getInstance() {
        return INSTANCE;
    }

    public boolean isReached(Relation relation, int type, int chapterNumber) {
        int limit = SPHelper.getInstance().getInt("listen_chapter_limit_" + type, 0);
        return relation != null && limit > 0 && chapterNumber > limit;
    }
}
