/*
 * Callback contract through which an implementer hands back its root view group.
 */
package v7;

import android.view.ViewGroup;

public interface DataDeliverListener {
    ViewGroup getRootView();
}
