// Stand-in for the telrono ad SDK's app information of a download ad.
package com.telrono.advlib.core;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class AppInformation extends JSONBeanFrm {
    public String privacy_protocol_url = "";
    public String permission_protocol_url = "";
    public String developers = "";
    public String app_version = "";
}
