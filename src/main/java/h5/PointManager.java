package h5;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 漫画下载入口上的红点数：新下载好、还没去看的话数，按漫画记在 SPHelper 里
 */
public class PointManager {

    private static final PointManager INSTANCE = new PointManager();

    public static PointManager getInstance() {
        return INSTANCE;
    }

    public int getPointCount(String cartoonId) {
        return SPHelper.getInstance().getInt("cartoon_download_point_" + cartoonId, 0);
    }

    public void addPoint(String cartoonId) {
        SPHelper.getInstance().setInt("cartoon_download_point_" + cartoonId, getPointCount(cartoonId) + 1);
    }

    public void clearPoint(String cartoonId) {
        SPHelper.getInstance().setInt("cartoon_download_point_" + cartoonId, 0);
    }
}
