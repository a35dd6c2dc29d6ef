// Stand-in for the telrono ad SDK's cached click info of a download ad.
package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.ui.incite.TraceRcvBean;

import java.util.List;
import java.util.Map;

public class RcvInfo {
    public void setUrls(List<String> urls) {
    }

    public void setTraceBean(TraceRcvBean traceBean) {
    }

    public void setHeaders(Map<String, String> headers) {
    }
}
