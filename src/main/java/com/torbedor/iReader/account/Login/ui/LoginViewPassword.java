/*
 * Default horizontal LinearLayout holding one full-width EditText with phone input type;
 * setPhoneNum replaces its text.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginViewPassword extends LinearLayout {
    private EditText mPhone;

    public LoginViewPassword(Context context) {
        super(context);
        mPhone = new EditText(context);
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(mPhone, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPhoneNum(String number) {
        mPhone.setText(number);
    }
}
