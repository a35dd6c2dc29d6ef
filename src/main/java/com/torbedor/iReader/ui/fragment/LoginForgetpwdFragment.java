/*
 * Builds a minimal vertical form with a phone-number field and a next button. Pressing the button
 * returns the typed number to the caller as an OK result under the phone extra, then finishes the
 * fragment.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class LoginForgetpwdFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(getActivity());
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phone);
        TextView next = new TextView(getActivity());
        next.setText("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The text is read at click time, so the latest input is returned rather than what
                // the field held when the view was built.
                data.putExtra("phone", phone.getText().toString());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        root.addView(next);
        return root;
    }
}
