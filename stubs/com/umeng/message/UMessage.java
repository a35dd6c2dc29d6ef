// Stand-in for the Umeng push SDK's message: one push that reached this device, with the title
// and text of its notification and the key-value extras its sender added.
package com.umeng.message;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public final String title;
    public final String text;
    public final Map<String, String> extra;

    public UMessage(String title, String text, Map<String, String> extra) {
        this.title = title;
        this.text = text;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
    }
}
