/*
 * Creates a single-line EditText with a hint, 15 dp text and even padding, ready to be passed as a
 * dialog's content view.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.text.InputFilter;
import android.util.TypedValue;
import android.widget.EditText;

import com.torbedor.iReader.tools.Util;

public class EditDialogHelper {

    public static EditText getView(Activity activity, String hint, int maxLength) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(hint);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The LengthFilter cuts typed or pasted text beyond maxLength characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        int padding = Util.dipToPixel2(12);
        input.setPadding(padding, padding, padding, padding);
        return input;
    }
}
