/*
 * Puts a view inside a frame that does not save its children's state. The view's own layout params
 * move to the frame, and the view fills the frame.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.view.ViewGroup;

public class FragmentViewWrapper {

    public static View wrap(View view) {
        WrapNoSaveStateFrameLayout wrapper = new WrapNoSaveStateFrameLayout(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            wrapper.setLayoutParams(params);
        }
        wrapper.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
