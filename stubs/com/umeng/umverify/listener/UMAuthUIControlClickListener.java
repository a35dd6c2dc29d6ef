// Stand-in for the Umeng one-tap sign-in SDK: clicks on the SDK's auth page.
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
