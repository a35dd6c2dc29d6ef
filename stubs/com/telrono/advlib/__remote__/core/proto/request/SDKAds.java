// Stand-in for the telrono ad SDK's list entry of the other ad SDKs present in the app.
package com.telrono.advlib.__remote__.core.proto.request;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class SDKAds extends JSONBeanFrm {
}
