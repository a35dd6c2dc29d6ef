/*
 * Fragment whose view is a single centered progress bar that callers can hide with stopLoading.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class SelectLoadingFragment extends Fragment {
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        progressBar = new ProgressBar(getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public void stopLoading() {
        // Before onCreateView runs there is no bar yet, so an early stopLoading does nothing and
        // the spinner still appears once the view is built.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
