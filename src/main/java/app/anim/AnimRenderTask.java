package app.anim;

import java.util.concurrent.TimeUnit;

/**
 * 用来计算歇帧及触发CallBack回调
 */
public class AnimRenderTask extends AnimSafeRunnable {

    public static final String TAG2 = "AnimRenderTask";

    public AnimRenderTask(AnimDrawable drawable) {
        super(drawable);
    }

    @Override
    public void execute() {
        final long result = drawable.animImage.renderFrame(drawable.frameBitmap);
        int delay;
        // With a raw delay the whole value is the delay, and the low bit is not tested below as
        // the loop-end flag. Packed example: 201 gives delay 100 ms with the loop ended.
        if (drawable.hasRawDelay()) {
            delay = (int) result;
        } else {
            // 最低位是结束标记，其余位是延时
            delay = (int) (result >> 1);
        }
        if (!drawable.hasRawDelay() && ((int) (result & 1)) == 1) {
            if (!drawable.callbacks.isEmpty()) {
                drawable.notifyLoopFinished();
                // A finished drawable is stopped and redrawn once, and nothing is rescheduled.
                if (drawable.finished) {
                    drawable.stop();
                    drawable.requestRedraw();
                    return;
                }
            }
        }

        // A negative delay ends the chain with neither reschedule nor redraw.
        if (delay < 0 || !drawable.isVisible() || !drawable.running) {
            return;
        }

        // 只有多帧图片才需要继续调度
        if (drawable.animImage.getFrameCount() > 1) {
            // 先移除已排队的任务，避免重复调度
            drawable.executor.remove(this);
            this.drawable.renderFuture = this.drawable.executor.schedule(this,
                    delay, TimeUnit.MILLISECONDS);
        }

        drawable.requestRedraw();
    }
}
