// Stand-in for the telrono ad SDK's monitor body: a monitor URL base and when it is reported.
package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class MonitorBodyImp extends JSONBeanFrm {
    public String header = "";
    public int show_time;
    public int event_type;
}
