/*
 * Returns the Block stored as a view's tag, or null for a null view or a tag of any other kind.
 */
package com.torbedor.app.view.block;

import android.view.View;

public final class BlockUtils {

    private BlockUtils() {
    }

    public static Block getBlock(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag instanceof Block ? (Block) tag : null;
    }
}
