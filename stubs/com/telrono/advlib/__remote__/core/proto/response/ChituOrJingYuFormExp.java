// Stand-in for the telrono ad SDK's form-video extension of a native material.
package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class ChituOrJingYuFormExp extends JSONBeanFrm {
}
