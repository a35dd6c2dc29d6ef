// Stand-in for the telrono ad SDK's multi-ad request interface.
package com.telrono.advlib.core;

public interface IMultiAdRequest {
}
