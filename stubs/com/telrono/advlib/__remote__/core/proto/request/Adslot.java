// Stand-in for the telrono ad SDK's ad slot part of an ad request.
package com.telrono.advlib.__remote__.core.proto.request;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class Adslot extends JSONBeanFrm {
}
