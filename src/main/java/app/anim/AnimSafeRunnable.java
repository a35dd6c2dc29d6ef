/*
 * Base for tasks run on the animation executor: run does nothing once the drawable is recycled,
 * otherwise it calls execute and keeps any Throwable inside.
 */
package app.anim;

public abstract class AnimSafeRunnable implements Runnable {
    public static final String TAG = "AnimSafeRunnable";

    public final AnimDrawable drawable;

    public AnimSafeRunnable(AnimDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        try {
            // check the anim drawable
            if (drawable.isRecycled()) {
                return;
            }
            execute();
        } catch (Throwable ex) {
            // The failure goes to the default uncaught-exception handler, if one is set, and its
            // stack trace is printed. It is never rethrown, so the executor sees a normal
            // completion.
            Thread.UncaughtExceptionHandler eh = Thread.getDefaultUncaughtExceptionHandler();
            if (eh != null) {
                eh.uncaughtException(Thread.currentThread(), ex);
            }
            try {
                throw ex;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public abstract void execute();

}
