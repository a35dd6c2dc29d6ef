// Stand-in for the telrono ad SDK's report parameters.
package com.telrono.advlib.__remote__.core.qma.qm;

import java.util.HashMap;
import java.util.Map;

public class ReportParams {
    public static class Builder {
        private final Map<String, String> params = new HashMap<>();

        public Builder put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return params;
        }
    }
}
