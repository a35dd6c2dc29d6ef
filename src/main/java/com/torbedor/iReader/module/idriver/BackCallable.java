package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

/**
 * How a plug-in view calls back into the app: a command in the bundle (under "transact_command"),
 * answered with a bundle or an object.
 */
public interface BackCallable {

    Bundle onReply(Bundle param, Object... args);

    Object onReplyObject(Bundle param, Object... args);
}
