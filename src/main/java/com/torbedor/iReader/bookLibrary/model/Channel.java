package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 书城的一个频道：id、名字和频道页的地址；频道页建好后放在 mFragmentClient 里
 */
public class Channel {
    public String id;
    public String name;
    public String url;
    public FragmentClient mFragmentClient;

    public Channel(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    /**
     * 频道的页面
     */
    public static class FragmentClient {
        private final BaseFragment mFragment;

        public FragmentClient(BaseFragment fragment) {
            mFragment = fragment;
        }

        public BaseFragment getFragment() {
            return mFragment;
        }
    }
}
