// Stand-in for the Agoo push registration (com.taobao.agoo.TaobaoRegister).
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {

    public static void setAccsConfigTag(Context context, String tag) {
    }
}
