/*
 * Callback that supplies the list of views for the bottom area and is told when a dismiss happens.
 */
package i5;

import android.view.View;

import java.util.ArrayList;

public interface CartoonListener {

    ArrayList<View> getBottomView();

    void onDismiss();
}
