/*
 * Holds top, bottom and side padding values; of() derives all three from one configured margin.
 */
package n8;

import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class LayoutSummary {

    public static final float PADDING_LR_MAX = 0.5F;
    public static final float PADDING_VERTICAL_MAX = 0.5F;

    public final float paddingTop;
    public final float paddingBottom;
    public final float paddingLR;

    public LayoutSummary(String name, float paddingTop, float paddingBottom, float paddingLR) {
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.paddingLR = paddingLR;
    }

    public static LayoutSummary of(String name, int index) {
        DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
        // Divides the configured margin by the horizontal density; for example, 40 with xdpi 320
        // gives 0.125 for every side.
        float inches = ConfigMgr.getLayoutMargin(name) / metrics.xdpi;
        return new LayoutSummary(name, inches, inches, inches);
    }
}
