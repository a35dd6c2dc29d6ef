/*
 * Keeps a per-cartoon counter in shared preferences under a key ending with the cartoon id, with 0
 * as the default. DownloadCenter adds one point for each chapter it finishes.
 */
package h5;

import com.torbedor.iReader.DB.SPHelper;

public class PointManager {

    private static final PointManager INSTANCE = new PointManager();

    public static PointManager getInstance() {
        return INSTANCE;
    }

    public int getPointCount(String cartoonId) {
        return SPHelper.getInstance().getInt("cartoon_download_point_" + cartoonId, 0);
    }

    public void addPoint(String cartoonId) {
        // A stored 4 becomes 5, and an id never seen starts from 0 and becomes 1.
        SPHelper.getInstance().setInt("cartoon_download_point_" + cartoonId, getPointCount(cartoonId) + 1);
    }
}
