/*
 * Tracker whose update takes chapter, page index, last-chapter flag and percent range.
 */
package progress;

public class ProgressTracker {

    public void update(int chapterId, int pageIndex, boolean lastChapter, float startPercent, float endPercent) {
    }
}
