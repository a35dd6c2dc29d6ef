/*
 * A tab fragment that shows a content-store channel pager backed by an activity-scoped
 * ContentTabViewModel. Creating the view registers one channels observer on the activity. On each
 * emission the observer builds a fresh ContentStoreVPAdapter whose item lists render
 * ShortPlaySeries rows with a binder that adds a ContentEventBlock carrying this tab's name and
 * id. The view then asks the view model to load the tab data and returns the pager.
 */
package com.torbedor.app.vod.scene.ui.guanyue.contentstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.app.contentstore.view.adpter.ContentStoreVPAdapter;
import com.torbedor.app.contentstore.view.delegate.single.SingleImplBinder;
import com.torbedor.app.contentstore.view.delegate.single.SingleItemBlock;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import kotlin.Unit;
import model.ShortPlaySeries;

public class ContentTabFragment extends BaseFragment {

    private static final String KEY_NAME = "channel_name";
    private static final String KEY_ID = "channel_id";

    /**
     * Arguments go into the Bundle so they survive the framework recreating the fragment through
     * its no-argument constructor.
     */
    public static ContentTabFragment newInstance(String name, String id) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putString(KEY_ID, id);
        ContentTabFragment fragment = new ContentTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // Scoped to the activity, so every fragment in it that asks for this class gets the same
        // view model and channel list.
        final ContentTabViewModel viewModel = new ViewModelProvider(activity).get(ContentTabViewModel.class);
        final String name = getArguments().getString(KEY_NAME);
        final String id = getArguments().getString(KEY_ID);
        final ViewPager2 pager = new ViewPager2(activity);
        // the page is created by hand, without a view lifecycle owner, so the observer of an earlier page goes here
        viewModel.getChannels().removeObservers(activity);
        // The observer is bound to the activity lifecycle, so it stays registered until removed or
        // until the activity is destroyed.
        viewModel.getChannels().observe(activity, channels -> {
            ContentStoreVPAdapter adapter = new ContentStoreVPAdapter(activity, activity, activity.getSupportFragmentManager(),
                    activity.getLifecycle(), manager -> Unit.INSTANCE, view -> {
                        // Each ShortPlaySeries row gets a ContentEventBlock with a fixed source
                        // label plus this tab's name and id.
                        view.getAdapter().register(ShortPlaySeries.class, new SingleImplBinder(manager -> {
                            manager.addBlock(new ContentEventBlock(viewModel, "书城", name, id));
                            return Unit.INSTANCE;
                        }, SingleItemBlock::new));
                        return Unit.INSTANCE;
                    }, recyclerView -> Unit.INSTANCE, refreshLayout -> Unit.INSTANCE);
            // The view model acts as both the content and the nav data source.
            adapter.contentDataSource = viewModel;
            adapter.navDataSource = viewModel;
            adapter.list = channels;
            pager.setAdapter(adapter);
        });
        // Loading starts only after the observer is in place.
        viewModel.loadTabData();
        return pager;
    }
}
