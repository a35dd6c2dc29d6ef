// Stand-in for the telrono ad SDK's URL adapter interface (the app may rewrite the SDK's URLs).
package com.telrono.advlib.core;

public interface IURLAdapter {
}
