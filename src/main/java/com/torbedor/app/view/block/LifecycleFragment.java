/*
 * Fragment that passes its own lifecycle and activity results to every bound BlockManager, each
 * after the fragment's super call. bindBlockManager ignores a manager that is already bound, so
 * each manager gets each callback once. Loops walk a copy of the list, so a manager can bind
 * another during a callback. After onDestroy the list is cleared and the earlier managers get
 * nothing more.
 */
package com.torbedor.app.view.block;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class LifecycleFragment extends Fragment {

    public enum State {
        Idle, Create, Start, Resume, Pause, Stop, Destroy
    }

    private final List<BlockManager> mManagers = new ArrayList<>();

    public void bindBlockManager(BlockManager blockManager) {
        if (!mManagers.contains(blockManager)) {
            mManagers.add(blockManager);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onDestroy();
        }
        // Clearing releases the destroyed managers, so this fragment no longer holds them.
        mManagers.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BlockManager manager : new ArrayList<>(mManagers)) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
