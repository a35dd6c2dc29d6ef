package progress;

public class ProgressTracker {

    public int chapterId;
    public boolean lastChapter;
    public float startPercent;
    public float endPercent;

    public void update(int chapterId, int pageIndex, boolean lastChapter, float startPercent, float endPercent) {
        this.chapterId = chapterId;
        this.lastChapter = lastChapter;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
    }
}
