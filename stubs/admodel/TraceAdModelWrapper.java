// Stand-in for the telrono ad SDK's ad model wrapper that carries trace data.
package admodel;

import com.telrono.advlib.__remote__.ui.incite.TraceRcvBean;
import com.telrono.advlib.core.AdModelWrapper;

public abstract class TraceAdModelWrapper extends AdModelWrapper {
    public abstract TraceRcvBean getTraceRcvBean();
}
