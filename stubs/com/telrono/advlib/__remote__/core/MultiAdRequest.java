// Stand-in for the telrono ad SDK's multi-ad request.
package com.telrono.advlib.__remote__.core;

import com.telrono.advlib.core.IMultiAdRequest;

public class MultiAdRequest implements IMultiAdRequest {
}
