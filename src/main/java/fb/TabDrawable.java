package fb;

import android.graphics.Canvas;

/**
 * Draws a whole bottom tab in the tab view's place: a its icon, d its label, c its point; j
 * takes the selection animation's progress (0 to 1), k whether the tab is selected, o the tab
 * view's measured size.
 */
public abstract class TabDrawable {

    public abstract void a(Canvas canvas);

    public abstract void c(Canvas canvas);

    public abstract void d(Canvas canvas);

    public abstract void j(float progress);

    public abstract void k(boolean selected);

    public abstract void o(int width, int height);
}
