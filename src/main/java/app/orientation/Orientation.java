/*
 * Immutable holder for three float components; the fourth constructor argument is not stored.
 */
package app.orientation;

public class Orientation {

    public final float x;
    public final float y;
    public final float z;

    public Orientation(float x, float y, float z, float dist) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
