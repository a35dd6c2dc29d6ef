/*
 * A separate activity class that reuses the TXT reader's behaviour unchanged.
 */
package com.torbedor.iReader.read.ui;

public class Activity_BookBrowser_HTML extends Activity_BookBrowser_TXT {
}
