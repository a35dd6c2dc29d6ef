/*
 * Marker type for express feed ads; it declares no methods.
 */
package com.velrizo.sdk.ad.feedlist;

public interface ExpressAd {
}
