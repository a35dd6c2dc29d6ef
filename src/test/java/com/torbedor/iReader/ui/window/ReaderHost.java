package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The reading screen's frame for the window tests: an ActivityBase whose WindowControl shows the
 * reader's windows, as the reader's activity does.
 */
public class ReaderHost extends ActivityBase {
}
