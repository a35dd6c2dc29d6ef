package seekbar;

public class SeekState {

    public int chapterIndex = -1;
    public float percent;
    public boolean dragging;

    public void save(int chapterIndex, float percent) {
        this.chapterIndex = chapterIndex;
        this.percent = percent;
    }

    public boolean hasSaved() {
        return chapterIndex >= 0;
    }

    public void clear() {
        chapterIndex = -1;
        percent = 0;
        dragging = false;
    }
}
