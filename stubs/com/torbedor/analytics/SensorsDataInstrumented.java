// Stand-in for the analytics SDK's SensorsDataInstrumented annotation (the SDK is not served by a
// registry): it marks methods whose clicks the SDK tracks, and does nothing more.
package com.torbedor.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SensorsDataInstrumented {
}
