/*
 * A FrameLayout that saves and restores only its own state and never dispatches it to its
 * children, so the views inside keep no instance state through it.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class WrapNoSaveStateFrameLayout extends FrameLayout {

    public WrapNoSaveStateFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
