// Stand-in for the Agoo push registration (com.taobao.agoo.TaobaoRegister): remembers which ACCS
// configuration the push channel uses.
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {

    private static volatile String sConfigTag;

    public static void setAccsConfigTag(Context context, String tag) {
        sConfigTag = tag;
    }
}
