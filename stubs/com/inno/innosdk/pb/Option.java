// Stand-in for the Inno device-id SDK's options (its server addresses).
package com.inno.innosdk.pb;

public class Option {
    public void setTurl(String turl) {
    }

    public void setRurl(String rurl) {
    }
}
