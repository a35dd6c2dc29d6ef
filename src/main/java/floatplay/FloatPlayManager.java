/*
 * Holds one shared set of values for a floating element: its size and margins in pixels, whether
 * it is showing, and a play mode. It also stores a dragged position in private preferences. Only
 * one instance exists, reached through getInstance.
 */
package floatplay;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class FloatPlayManager {

    private static final FloatPlayManager sInstance = new FloatPlayManager();

    public boolean isShowing;
    /**
     * The dip sizes are converted to pixels once, when the single instance is built during class
     * initialisation.
     */
    public int floatWidth = Util.dipToPixel2(56);
    public int floatHeight = Util.dipToPixel2(56);
    public int horizontalMargin = Util.dipToPixel2(10);
    public int bottomMargin = Util.dipToPixel2(80);
    private int playMode;

    public static FloatPlayManager getInstance() {
        return sInstance;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void savePosition(int x, int y) {
        // x and y go into one edit, so apply writes them together in the background.
        APP.getAppContext().getSharedPreferences("float_play", Context.MODE_PRIVATE).edit()
                .putInt("x", x).putInt("y", y).apply();
    }

    public void dismiss() {
        isShowing = false;
    }
}
