/*
 * Contract for a screen that owns a toolbar: handle menu item clicks and navigation clicks, and
 * build the toolbar.
 */
package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

public interface IToolbar {
    boolean onToolMenuItemClick(MenuItem item);

    void onNavigationClick(View view);

    void assembleToolbar();
}
