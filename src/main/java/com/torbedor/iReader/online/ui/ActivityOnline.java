/*
 * Web activity that hosts its page exactly as ActivityWeb does.
 */
package com.torbedor.iReader.online.ui;

public class ActivityOnline extends ActivityWeb {
}
