/*
 * Extends the text-view setup for EditText fields. After the inherited text properties, it applies
 * a hint, a hint colour and an optional maximum length. The length limit is a TextWatcher that
 * removes the character just typed whenever the text grows past the limit. A failure to parse a
 * colour or the length is reported and leaves that setting off.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IEditText;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;

public class EditTextHelper extends TextViewHelper {
    public IEditText iEditText;
    public EditText editText;

    public EditTextHelper(IView iView, View view) {
        super(iView, view);
        this.iEditText = (IEditText) iView;
        this.editText = (EditText) view;
    }

    private void setHint() {
        String hint = this.iEditText.getHint();
        if (!TextUtils.isEmpty(hint)) {
            this.editText.setHint(hint);
        }
    }

    /**
     * An unparsable hint colour is reported and the default hint colour is kept.
     */
    private void setHintColor() {
        String textColorHint = this.iEditText.getTextColorHint();
        if (!TextUtils.isEmpty(textColorHint)) {
            try {
                this.editText.setHintTextColor(Color.parseColor(textColorHint));
            } catch (Exception e) {
                ExceptionReporter.report(getClass(), "exp_EditTextHelper_setHintColor", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The limit is parsed when the watcher is created. A non-numeric value throws there, is
     * reported by the outer catch, and no watcher is added.
     */
    private void setMaxLength() {
        try {
            String maxLength = this.iEditText.getMaxLength();
            if (!TextUtils.isEmpty(maxLength)) {
                this.editText.addTextChangedListener(new TextWatcher() {
                    private int num = Integer.parseInt(maxLength);
                    private int selectionStart;
                    private int selectionEnd;
                    private CharSequence wordNum;

                    @Override
                    public void afterTextChanged(Editable editable) {
                        this.selectionStart = EditTextHelper.this.editText.getSelectionStart();
                        this.selectionEnd = EditTextHelper.this.editText.getSelectionEnd();
                        if (this.wordNum.length() > this.num) {
                            editable.delete(this.selectionStart - 1, this.selectionEnd);
                            int cursorPosition = this.selectionStart - 1;
                            // Setting the text resets the cursor, so it is placed where the removed
                            // character began on the next line.
                            EditTextHelper.this.editText.setText(editable);
                            EditTextHelper.this.editText.setSelection(cursorPosition);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        this.wordNum = charSequence;
                    }
                });
            }
        } catch (Exception e) {
            ExceptionReporter.report(getClass(), "exp_EditTextHelper_setMaxLength", e);
            e.printStackTrace();
        }
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        setHint();
        setHintColor();
        setMaxLength();
    }
}
