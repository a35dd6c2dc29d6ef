/*
 * Holds one store channel as its id, name and url, plus an optional FragmentClient wrapping a
 * BaseFragment; the constructor leaves mFragmentClient null.
 */
package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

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
     * A holder for one BaseFragment, fixed once it is built; getFragment returns that same
     * instance.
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
