/*
 * Abstract base for tab drawing with six hooks for subclasses: three take a Canvas, one a float
 * progress, one a selected flag and one a width and height.
 */
package fb;

import android.graphics.Canvas;

public abstract class TabDrawable {

    public abstract void a(Canvas canvas);

    public abstract void c(Canvas canvas);

    public abstract void d(Canvas canvas);

    public abstract void j(float progress);

    public abstract void k(boolean selected);

    public abstract void o(int width, int height);
}
