// Stand-in for the analytics SDK's SensorsDataDynamicSuperProperties (the SDK is not served by a
// registry): the properties it answers are added to each event the stand-in records.
package com.torbedor.analytics;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
