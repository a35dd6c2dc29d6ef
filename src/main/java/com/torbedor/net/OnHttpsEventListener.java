package com.torbedor.net;

import http.HttpEventListener;

/**
 * The listener of the book-list comment requests: event 5 with the answer's text, 0 when the
 * request failed.
 */
public interface OnHttpsEventListener extends HttpEventListener {
}
