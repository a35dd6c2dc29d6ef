// Stand-in for the JD ad SDK's privacy controller that the host overrides.
package com.jd.ad.sdk.widget;

public abstract class JadCustomController {
    public String getOaid() {
        return null;
    }
}
