/*
 * A plain TextView subclass that has only the code constructor.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.widget.TextView;

public class TextViewAutoSize extends TextView {

    public TextViewAutoSize(Context context) {
        super(context);
    }
}
