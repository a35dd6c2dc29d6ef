/*
 * A bare ActivityBase subclass that hosts the reading windows under test.
 */
package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.app.ui.ActivityBase;

public class ReaderHost extends ActivityBase {
}
