// Stand-in for the telrono ad SDK's timed impression step: the URLs to report at a second.
package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.List;

public class StepImp extends JSONBeanFrm {
    public int time;
    public List<String> imp_url;

    public StepImp(int time, List<String> impUrl) {
        this.time = time;
        this.imp_url = impUrl;
    }
}
