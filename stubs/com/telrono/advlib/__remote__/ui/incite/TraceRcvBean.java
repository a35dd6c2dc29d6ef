// Stand-in for the telrono ad SDK's trace data of one ad (search id and idea id).
package com.telrono.advlib.__remote__.ui.incite;

import java.io.Serializable;

public class TraceRcvBean implements Serializable {
    private final String searchId;
    private final int ideaId;

    public TraceRcvBean(String searchId, int ideaId) {
        this.searchId = searchId;
        this.ideaId = ideaId;
    }

    @Override
    public String toString() {
        return "TraceRcvBean{searchId=" + searchId + ", ideaId=" + ideaId + "}";
    }
}
