package chapterlimit;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.voice.entity.Relation;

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
