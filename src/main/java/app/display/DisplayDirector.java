/*
 * Supplies a rotation matrix built from the shared orientation in OrientationState: b writes it
 * into the caller's array, and the other callbacks do nothing.
 */
package app.display;

import android.os.Bundle;
import android.view.Display;

import app.orientation.OrientationMath;

import com.ss.texturerender.effect.vr.director.a_2;

public class DisplayDirector implements a_2 {

    private Display display;
    public DisplayDirector(Display display){
        this.display=display;
    }

    @Override
    public void a(Bundle bundle) {

    }

    @Override
    public void b(float[] mat, int target) {
        // Until updateState has been called the state is null, so mat is left exactly as the
        // caller passed it.
        if (OrientationState.getState()!=null){
            OrientationMath.writeMatrix(OrientationMath.toRotation(OrientationState.getState()),mat);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
