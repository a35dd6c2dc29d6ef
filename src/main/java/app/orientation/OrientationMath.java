package app.orientation;

import android.opengl.Matrix;

public class OrientationMath {

    /**
     * The rotation of an orientation as Euler angles in degrees: about x the up-down angle, about
     * y the left-right angle, about z the roll.
     */
    public static float[] toRotation(Orientation orientation) {
        return new float[]{orientation.y, orientation.x, orientation.z};
    }

    /**
     * Writes the 4x4 rotation matrix of the Euler angles into mat.
     */
    public static void writeMatrix(float[] rotation, float[] mat) {
        Matrix.setRotateEulerM(mat, 0, rotation[0], rotation[1], rotation[2]);
    }
}
