package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

/**
 * A page with a title bar ({@link ZYToolbar}): its menu clicks, its back button, and what it
 * puts on the bar.
 */
public interface IToolbar {
    boolean onToolMenuItemClick(MenuItem item);

    void onNavigationClick(View view);

    void assembleToolbar();
}
