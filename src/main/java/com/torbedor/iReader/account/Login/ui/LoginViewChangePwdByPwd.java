/*
 * Builds a vertical layout in code: two masked password inputs, then a confirm button. Tapping
 * confirm passes both raw texts to the listener. Emptiness and matching are checked by the
 * receiver, such as LoginManager.changePassword.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginViewChangePwdByPwd extends LinearLayout {
    private ChangePwdListener mChangePwdListener;

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // newPasswordInput adds each input as it is created, so the two inputs sit above the
        // confirm view, which is added last.
        final EditText password = newPasswordInput(context, "新密码");
        final EditText repeat = newPasswordInput(context, "再次输入新密码");
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap is ignored; the texts are passed exactly as typed.
                if (mChangePwdListener != null) {
                    mChangePwdListener.onChangePwd(password.getText().toString(), repeat.getText().toString());
                }
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private EditText newPasswordInput(Context context, String hint) {
        EditText input = new EditText(context);
        input.setHint(hint);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return input;
    }

    public void setChangePwdListener(ChangePwdListener listener) {
        mChangePwdListener = listener;
    }
}
