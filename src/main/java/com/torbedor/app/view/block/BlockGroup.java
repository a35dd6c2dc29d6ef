/*
 * Block that holds child blocks and passes each lifecycle and result callback to them in the order
 * they were added. Children added before the group is created are created during its own create,
 * into its container; a child added later is created at once. Every loop walks a copy of the list,
 * so a child can add blocks during a callback without breaking the loop, and the new blocks are
 * not called in that pass.
 */
package com.torbedor.app.view.block;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BlockGroup extends Block {

    protected ViewGroup mContainer;
    private final List<Block> mChildren = new ArrayList<>();

    public BlockGroup addBlock(Block block) {
        mChildren.add(block);
        if (isCreated()) {
            // Every child gets the same board and inflater and the topmost group, so nested groups
            // all share one manager.
            block.create(mContainer, getContext(), mWhiteBoard, mInflater, rootOrSelf());
        }
        return this;
    }

    private BlockGroup rootOrSelf() {
        return getBlockManager() == null ? this : getBlockManager();
    }

    @Override
    void createChildren() {
        // With no container set, the group's own view is used if it is a ViewGroup; otherwise
        // children get a null parent and their views are not added.
        if (mContainer == null && getView() instanceof ViewGroup) {
            mContainer = (ViewGroup) getView();
        }
        for (Block child : new ArrayList<>(mChildren)) {
            child.create(mContainer, getContext(), mWhiteBoard, mInflater, rootOrSelf());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onStart();
        }
    }

    @Override
    public void onResume() {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onResume();
        }
    }

    @Override
    public void onPause() {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onPause();
        }
    }

    @Override
    public void onStop() {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Block child : new ArrayList<>(mChildren)) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }
}
