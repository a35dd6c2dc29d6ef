// Stand-in for the Inno device-id SDK's options (its server addresses).
package com.inno.innosdk.pb;

public class Option {
    private String turl;
    private String rurl;

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }
}
