package footer.recommend;

public class ReadRecommendHelper {

    private int mChapter = -1;

    public void onChapterChanged(int chapter) {
        mChapter = chapter;
    }
}
