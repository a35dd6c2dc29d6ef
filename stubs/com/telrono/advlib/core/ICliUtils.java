// Stand-in for the telrono ad SDK's client utilities; holds the ad listener type.
package com.telrono.advlib.core;

public class ICliUtils {
    public interface AdListener {
    }
}
