package com.torbedor.app.view.block;

import android.view.View;

/** Finds the blocks behind views. */
public final class BlockUtils {

    private BlockUtils() {
    }

    /** The BlockManager whose view this is (BlockManager tags the views it makes), or null. */
    public static Block getBlock(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag instanceof Block ? (Block) tag : null;
    }
}
