/*
 * Reply hook taking a Bundle and varargs, with one variant returning a Bundle and one an Object.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface BackCallable {

    Bundle onReply(Bundle param, Object... args);

    Object onReplyObject(Bundle param, Object... args);
}
