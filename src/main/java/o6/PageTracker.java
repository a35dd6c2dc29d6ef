/*
 * Sends a "page_show" event for a fragment, named by its mPage field or, when that is null, by its
 * simple class name. page_type is added only when set, and a null fragment sends nothing.
 */
package o6;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {

    public static void trackPage(BaseFragment page) {
        if (page == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page.mPage != null ? page.mPage : page.getClass().getSimpleName());
        if (page.mPageType != null) {
            params.put("page_type", page.mPageType);
        }
        BEvent.event("page_show", params);
    }
}
