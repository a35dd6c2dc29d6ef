package o6;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each page the user sees: its name and type when the page sets them (mPage,
 * mPageType), else its class's simple name.
 */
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
