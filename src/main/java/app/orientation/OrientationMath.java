/*
 * Reorders an orientation into a rotation triple and writes it into an OpenGL Euler rotation
 * matrix.
 */
package app.orientation;

import android.opengl.Matrix;

public class OrientationMath {

    public static float[] toRotation(Orientation orientation) {
        // x and y trade places, so the result is {y, x, z}.
        return new float[]{orientation.y, orientation.x, orientation.z};
    }

    public static void writeMatrix(float[] rotation, float[] mat) {
        Matrix.setRotateEulerM(mat, 0, rotation[0], rotation[1], rotation[2]);
    }
}
