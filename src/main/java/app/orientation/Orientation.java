package app.orientation;

/**
 * 一次朝向：左右、上下、滚动角度（度）与观看距离
 */
public class Orientation {

    public final float x;
    public final float y;
    public final float z;
    public final float dist;

    public Orientation(float x, float y, float z, float dist) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.dist = dist;
    }
}
