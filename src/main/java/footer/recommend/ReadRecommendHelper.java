/*
 * Offers onChapterChanged as a hook that takes a chapter number; its body is empty, so a call has
 * no effect.
 */
package footer.recommend;

public class ReadRecommendHelper {

    public void onChapterChanged(int chapter) {
    }
}
