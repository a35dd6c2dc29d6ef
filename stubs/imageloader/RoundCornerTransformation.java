// Stand-in for the telrono ad SDK's round-corner image transformation.
package imageloader;

import android.graphics.Bitmap;

public class RoundCornerTransformation implements Transformation<Bitmap> {
    public RoundCornerTransformation(float radius) {
    }
}
