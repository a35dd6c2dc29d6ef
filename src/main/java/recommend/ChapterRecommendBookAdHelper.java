/*
 * Holds one public recommendation bean field and has no behavior.
 */
package recommend;

import com.torbedor.iReader.chaprec.ChapterRec;

public class ChapterRecommendBookAdHelper {

    public ChapterRec.LocalBookRecommendBean recommendBean;
}
