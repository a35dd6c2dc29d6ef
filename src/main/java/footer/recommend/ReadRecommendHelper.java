package footer.recommend;

/**
 * The recommendation of the chapter ends: it follows the chapter being read.
 */
public class ReadRecommendHelper {

    private int mChapter = -1;

    public void onChapterChanged(int chapter) {
        mChapter = chapter;
    }
}
