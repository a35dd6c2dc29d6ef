/*
 * Keeps a shared list of views that show a play indicator and pushes the current playing state
 * into them. attach registers a view once and applies the stored state to it right away;
 * setPlaying updates the state and walks each registered view tree to reach every PlayTrendsView
 * inside. A separate animating flag lets callers ask whether animation is allowed, and clearing it
 * redraws all registered views. The two tracking methods send click and exposure events for the
 * play block.
 */
package floating;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatingViewManager {
    /**
     * A view stays referenced here until detach removes it.
     */
    private static final List<View> sViews = new ArrayList<>();
    private static boolean sAnimating;
    private static boolean sPlaying;

    public static void attach(View view) {
        if (view == null) {
            return;
        }
        if (!sViews.contains(view)) {
            sViews.add(view);
        }
        apply(view, sPlaying);
    }

    /**
     * add, addView, register and bindView are aliases of attach; release is an alias of detach.
     */
    public static void add(View view) {
        attach(view);
    }

    public static void addView(View view) {
        attach(view);
    }

    public static void register(View view) {
        attach(view);
    }

    public static void bindView(View view) {
        attach(view);
    }

    public static void detach(View view) {
        sViews.remove(view);
    }

    public static void release(View view) {
        detach(view);
    }

    public static void setPlaying(boolean playing) {
        sPlaying = playing;
        for (View view : sViews) {
            apply(view, playing);
        }
    }

    public static void setAnimating(boolean animating) {
        sAnimating = animating;
        // Only clearing the flag invalidates the registered views; setting it changes nothing on
        // screen here.
        if (!animating) {
            for (View view : sViews) {
                view.invalidate();
            }
        }
    }

    public static boolean isAnimationAllowed() {
        return !sAnimating;
    }

    /**
     * Recurses through ViewGroups so that a PlayTrendsView nested at any depth gets the state;
     * other leaf views are ignored.
     */
    private static void apply(View view, boolean playing) {
        if (view instanceof PlayTrendsView) {
            ((PlayTrendsView) view).setPlaying(playing);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), playing);
            }
        }
    }

    public static void onTrendClick(String pageType, String pageName, String blockId, boolean isPlaying) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", pageType);
        params.put("page_name", pageName);
        params.put("block_id", blockId);
        params.put("block_type", "fn_play");
        // Reports the action the click performs: "pause" when playback was running, "play" when it
        // was not.
        params.put("cli_res_type", isPlaying ? "pause" : "play");
        BEvent.clickEvent(params, true, null);
    }

    public static void trackExposure(String pageType, String pageName, String blockId) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", pageType);
        params.put("page_name", pageName);
        params.put("block_id", blockId);
        params.put("block_type", "fn_play");
        // Same parameters as the click event, but marked as an exposure and sent through
        // showEvent.
        params.put("cli_res_type", "expose");
        BEvent.showEvent(params, true, null);
    }
}
