/*
 * An ImageView that stores the given frame string only as its content description.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvatartFrameView extends ImageView {

    public AvatartFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(String frame) {
        setContentDescription(frame);
    }
}
