package recommend;

import com.torbedor.iReader.chaprec.ChapterRec;

/**
 * The books recommended at chapter ends (the ad version of the recommendation).
 */
public class ChapterRecommendBookAdHelper {

    public ChapterRec.LocalBookRecommendBean recommendBean;
}
