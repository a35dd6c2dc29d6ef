/*
 * Binds a subscription message item into its row view: avatar, nick, source, an optional tag shown
 * when the item is an author's, plus title, content, time and an unread red point. A section of
 * the row is hidden for positions at or past the presenter's last position. Clicks and long clicks
 * are passed to the presenter with the position stored at bind time.
 */
package app.message.holder;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.view.MsgSubscribeView;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import app.fee.MsgPresenter;

public class SubscribeMsgHolder extends BaseMsgHolder<MsgSubscribeView, MsgPresenter, MsgItemData>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Updated on each bind so the click handlers report the item currently shown by this recycled
     * view.
     */
    public int position;

    public SubscribeMsgHolder(Context context, BasePresenter presenter) {
        super(new MsgSubscribeView(context), (MsgPresenter) presenter);
    }

    @Override
    public void bind(MsgItemData data, int p) {
        // The base bind runs first, and the fields below are then overwritten for this item.
        super.bind(data, p);

        position = p;

        // Without ext data, avatar, nick and source are cleared and the tag is hidden, so nothing
        // from the previous bind of this recycled view remains.
        if (data.getExt() != null) {
            view. loadImage(data.getExt().avatar);
            view. mSubscribeNick.setText(data.getExt().nick);
            view. mSubscribeBook.setText(data.getExt().source);
            if (data.getExt().isAuthor) {
                view. mSubscribeTag.setVisibility(View.VISIBLE);
                view. mSubscribeTag.setText("作者推送");
            } else {
                view. mSubscribeTag.setVisibility(View.GONE);
            }
        } else {
            // A null URL is passed so the image loader also drops the previous avatar.
            view. loadImage(null);
            view. mSubscribeNick.setText("");
            view. mSubscribeBook.setText("");
            view. mSubscribeTag.setVisibility(View.GONE);
        }

        view. mSubscribeTitle.setText(data.getTitle());
        view. mSubscribeContent.setText(data.getContent());
        view. mSubscribeTimes.setText(data.getPublishTime());

        // Uses the presenter without a null check, so bind needs a presenter even though the click
        // handlers allow none. For example, with a last position of 5, rows 5, 6 and onwards hide
        // mSubscribeItem while rows 0 to 4 show it.
        if (p >= presenter.getLastPosition()) {
            view.mSubscribeItem.setVisibility(View.GONE);
        } else {
            view. mSubscribeItem.setVisibility(View.VISIBLE);
        }

        // Only an isRead value of 0 counts as unread; any other value hides the point.
        if (data.getIsRead() == 0) {
            view.mSubscribeRedPoint.showRedPoint(true);
        } else {
            view.mSubscribeRedPoint.showRedPoint(false);
        }

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Consuming the long press keeps a click from firing after the presenter has handled it.
        if (presenter != null) {
            presenter.onItemLongClick(v, position, view.getTouchX(), view.getTouchY());
            return true;
        }
        return false;
    }
}
