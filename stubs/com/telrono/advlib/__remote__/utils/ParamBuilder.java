// Stand-in for the telrono ad SDK's URL parameter builder: appends key=value pairs to a base URL.
package com.telrono.advlib.__remote__.utils;

import android.net.Uri;

public class ParamBuilder {
    private final StringBuilder url;

    public ParamBuilder(String base) {
        this.url = new StringBuilder(base == null ? "" : base);
    }

    public ParamBuilder add(String key, Object value) {
        url.append(url.indexOf("?") < 0 ? '?' : '&')
                .append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
