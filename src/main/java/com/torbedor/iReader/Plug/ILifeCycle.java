/*
 * Callback contract for fragment lifecycle stages; each method receives the fragment whose stage
 * is being reported.
 */
package com.torbedor.iReader.Plug;

import androidx.fragment.app.Fragment;

public interface ILifeCycle {
    void onCreate(Fragment fragment);

    void onStart(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onStop(Fragment fragment);

    void onDestory(Fragment fragment);
}
