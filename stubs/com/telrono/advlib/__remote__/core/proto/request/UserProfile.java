// Stand-in for the telrono ad SDK's user profile part of an ad request.
package com.telrono.advlib.__remote__.core.proto.request;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class UserProfile extends JSONBeanFrm {
}
