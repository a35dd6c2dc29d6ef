/*
 * Fragment that builds its view in code: a centered vertical list with one check box per category
 * from CategoryStore, followed by an OK button. Each category's type acts as a bit flag. Checking
 * a box sets its bits in selectedState, unchecking clears them, and OK reports the combined mask
 * to the listener if one is set.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import preference.CategoryInfo;
import preference.CategoryStore;

public class SelectCategoryOldFragment extends Fragment {

    public interface OnCategorySelectedListener {
        void onSelected(int state);
    }

    private OnCategorySelectedListener listener;
    /**
     * Bit mask of the chosen category types. It starts at 0 and lives on the fragment instance, so
     * it survives a rebuild of the view.
     */
    private int selectedState;

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedState() {
        return selectedState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        List<CategoryInfo> categories = CategoryStore.getCategories();
        for (final CategoryInfo category : categories) {
            CheckBox box = new CheckBox(getContext());
            box.setText(category.getName());
            // The box is checked from the current mask before its listener is attached, so
            // restoring the state does not fire an update. A category whose type is 0 never shows
            // as checked.
            box.setChecked((selectedState & category.getType()) != 0);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // For example, with types 1, 2 and 4, checking the first and third gives 1
                        // | 4 = 5, and then unchecking the first gives 5 & ~1 = 4. If two
                        // categories share bits, unchecking one clears the shared bits even though
                        // the other box stays checked.
                        selectedState |= category.getType();
                    } else {
                        selectedState &= ~category.getType();
                    }
                }
            });
            root.addView(box);
        }
        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the click does nothing, but the mask can still be read
                // through getSelectedState.
                if (listener != null) {
                    listener.onSelected(selectedState);
                }
            }
        });
        root.addView(confirm);
        return root;
    }
}
