/*
 * Pages a list of channels in a ViewPager, with each page backed by a fragment that the adapter
 * builds and drives by hand. instantiateItem creates a channel's fragment once, caches it on the
 * Channel as its FragmentClient and adds its view to the pager, while destroyItem only removes
 * that view. The Channel objects serve as page keys, and setPrimaryItem tracks the current
 * fragment and tells the listener when it changes.
 */
package com.torbedor.iReader.ui.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentHostCallback;
import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentViewWrapper;

import java.util.ArrayList;

public class ChannelPagerAdapter extends PagerAdapter {

    public interface OnChannelSelectedListener {
        void onChannelSelected(int position);
    }

    /**
     * Parent fragment whose activity, handler and cover fragment manager are wired into every page
     * fragment in createPage.
     */
    private final BaseFragment mHost;
    /**
     * The constructor stores a copy of the given list, while setChannels keeps the caller's list
     * itself; in both cases null becomes an empty list.
     */
    private ArrayList<Channel> mChannels;
    private BaseFragment mCurFragment;
    private OnChannelSelectedListener mOnChannelSelectedListener;

    public ChannelPagerAdapter(BaseFragment host, ArrayList<Channel> channels) {
        mHost = host;
        mChannels = channels == null ? new ArrayList<Channel>() : new ArrayList<>(channels);
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    /**
     * Clearing mCurFragment makes the next setPrimaryItem call report a selection, even if it
     * lands on the same fragment as before.
     */
    public void setChannels(ArrayList<Channel> channels) {
        mChannels = channels == null ? new ArrayList<Channel>() : channels;
        mCurFragment = null;
        notifyDataSetChanged();
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        mOnChannelSelectedListener = listener;
    }

    public BaseFragment getCurFragment() {
        return mCurFragment;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels.get(position).name;
    }

    /**
     * Fragments are matched by identity; any views already added to the pager are left as they
     * are.
     */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        for (Channel channel : mChannels) {
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == oldFragment) {
                channel.mFragmentClient = new Channel.FragmentClient(newFragment);
            }
        }
        if (mCurFragment == oldFragment) {
            mCurFragment = newFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Channel channel = mChannels.get(position);
        if (channel.mFragmentClient == null) {
            channel.mFragmentClient = new Channel.FragmentClient(createPage(channel, container));
        }
        View view = channel.mFragmentClient.getFragment().getView();
        // ViewGroup.addView throws for a child that already has a parent, so such views are
        // skipped, as are null views.
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        // The Channel, not the view, is the page key handed back to the other PagerAdapter
        // callbacks.
        return channel;
    }

    /**
     * Builds a page fragment outside any FragmentManager transaction: it sets the parent, host and
     * child-manager fields by reflection through Util.setField, then calls onAttach, onCreate,
     * onCreateView, onViewCreated and onActivityCreated in that order with null saved state.
     */
    private BaseFragment createPage(Channel channel, ViewGroup container) {
        // Only the WebFragment branch uses this Bundle, loading channel.url with its title hidden;
        // the channel with id SHORTPLAY01 gets a ContentTabFragment instead.
        Bundle args = new Bundle();
        args.putString(WebFragment.KEY_URL, channel.url);
        args.putBoolean(WebFragment.KEY_IS_SHOW_TITLE, false);
        // the short-play channel shows the content store
        BaseFragment fragment = "SHORTPLAY01".equals(channel.id) ? ContentTabFragment.newInstance(channel.name, channel.id)
                : WebFragment.newInstance(args);
        fragment.setCoverFragmentManager(mHost.getCoverFragmentManager());
        Util.setField(fragment, "mParentFragment", mHost);
        FragmentHostCallback hostCallback = new FragmentHostCallback(mHost.getActivity(), mHost.getHandler(), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        };
        Util.setField(fragment, "mHost", hostCallback);
        Util.setField(fragment.getChildFragmentManager(), "mHost", hostCallback);
        Util.setFragmentManagerViewModel(fragment.getChildFragmentManager());
        fragment.onAttach(mHost.getActivity());
        fragment.onCreate(null);
        View view = fragment.onCreateView(fragment.getLayoutInflater(), container, null);
        // A view with no parent is wrapped, and the wrapper is what becomes the fragment's view
        // and is added to the pager.
        if (view.getParent() == null) {
            view = FragmentViewWrapper.wrap(view);
        }
        Util.setField(fragment, "mView", view);
        fragment.onViewCreated(view, null);
        fragment.onActivityCreated(null);
        fragment.setParentCallbak(mHost);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Channel channel = (Channel) object;
        if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment().getView() != null) {
            container.removeView(channel.mFragmentClient.getFragment().getView());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Channel channel = (Channel) object;
        BaseFragment fragment = channel.mFragmentClient == null ? null : channel.mFragmentClient.getFragment();
        // The listener fires only when the primary fragment changes, not on each of ViewPager's
        // repeated calls.
        if (fragment != null && fragment != mCurFragment) {
            mCurFragment = fragment;
            if (mOnChannelSelectedListener != null) {
                mOnChannelSelectedListener.onChannelSelected(position);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Channel channel = (Channel) object;
        return channel.mFragmentClient != null && channel.mFragmentClient.getFragment().getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Keys no longer in the list give POSITION_NONE, so ViewPager drops those pages after
        // notifyDataSetChanged.
        int index = mChannels.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
