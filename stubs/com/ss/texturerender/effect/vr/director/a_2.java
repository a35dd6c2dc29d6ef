// Stand-in for the video player kit's VR director interface
// (com.ss.texturerender.effect.vr.director): the renderer asks its director for the view matrix of
// each frame (b) and drives its life.
package com.ss.texturerender.effect.vr.director;

import android.os.Bundle;

public interface a_2 {

    void a(Bundle bundle);

    void b(float[] mat, int target);

    void reset();

    void start();

    void stop();
}
