/*
 * Finds the first ZYToolbar in a view tree and routes its navigation and menu clicks to an
 * IToolbar page. assemble keeps the toolbar it found so that setImmersive can reach it later.
 * Before assemble, or when no toolbar was found, setImmersive does nothing.
 */
package ha;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ZYToolbar;

public class ToolbarAssembler {

    private ZYToolbar mToolbar;

    public ZYToolbar assemble(final IToolbar page, View root) {
        mToolbar = findToolbar(root);
        // With no toolbar in the tree, no listeners are set and the stored reference stays null.
        if (mToolbar == null) {
            return null;
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The page's return value tells the toolbar whether the click was handled.
                return page.onToolMenuItemClick(item);
            }
        });
        return mToolbar;
    }

    public void setImmersive(boolean immersive) {
        if (mToolbar != null) {
            mToolbar.setImmersive(immersive);
        }
    }

    /**
     * The search is depth-first in child order, so a toolbar nested inside the first child wins
     * over one that is a later direct child.
     */
    public static ZYToolbar findToolbar(View view) {
        // The root is checked first, so a ZYToolbar passed in is returned as is.
        if (view instanceof ZYToolbar) {
            return (ZYToolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ZYToolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
