/*
 * Marker interface that adds nothing to HttpEventListener; implementers provide only that
 * interface's callbacks.
 */
package com.torbedor.net;

import http.HttpEventListener;

public interface OnHttpsEventListener extends HttpEventListener {
}
