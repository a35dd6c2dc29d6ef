/*
 * Toggles the liked flag on a HighlightItem, moves its like count by one and mirrors both onto the
 * icon and the count label. When the click turns the like on, it also plays a fading +1.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import idea.HighlightItem;

public class LikeClickListener implements View.OnClickListener {

    private final ImageView mLikeIcon;
    private final HighlightItem mIdea;
    private final TextView mCountView;
    private final TextView mAnimView;

    public LikeClickListener(BookBrowserFragment.IdeaAdapter adapter, ImageView likeIcon, HighlightItem idea, TextView countView,
            TextView animView, int position) {
        mLikeIcon = likeIcon;
        mIdea = idea;
        mCountView = countView;
        mAnimView = animView;
    }

    @Override
    public void onClick(View v) {
        mIdea.liked = !mIdea.liked;
        // The count is clamped at 0, so unliking an idea whose count is already 0 leaves 0 rather
        // than -1.
        mIdea.likeNum = Math.max(0, mIdea.likeNum + (mIdea.liked ? 1 : -1));
        mLikeIcon.setSelected(mIdea.liked);
        mCountView.setText(String.valueOf(mIdea.likeNum));
        if (mIdea.liked && mAnimView != null) {
            mAnimView.setText("+1");
            mAnimView.setVisibility(View.VISIBLE);
            mAnimView.setAlpha(1F);
            // Alpha fades from 1 to 0 over 600 ms; afterwards the view is still VISIBLE but fully
            // transparent, and the next like resets the alpha to 1.
            mAnimView.animate().alpha(0F).setDuration(600).start();
        }
    }
}
