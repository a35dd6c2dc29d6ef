// Stand-in for the telrono ad SDK's clip-points image transformation.
package imageloader;

import android.graphics.Bitmap;

public class ClipPointsTransformation implements Transformation<Bitmap> {
    public ClipPointsTransformation(Integer[] points) {
    }
}
