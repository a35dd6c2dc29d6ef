/*
 * Binds a read-type message item into its row view and forwards clicks and long clicks to the
 * message presenter. It shows the book info block only when the item's ext data has a picture URL
 * or a book name. Container padding depends on whether the picture is shown. An unread item gets a
 * red dot. The bound position is kept so the click callbacks can tell the presenter which item was
 * touched.
 */
package app.message.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.view.MsgReadMsgView;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import app.fee.MsgPresenter;

public class ReadMsgHolder extends BaseMsgHolder<MsgReadMsgView, MsgPresenter, MsgItemData>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set on every bind and read by the click callbacks, so it always refers to the item last
     * bound to this row.
     */
    public int position;

    public ReadMsgHolder(Context context, BasePresenter presenter) {
        // The presenter must be a MsgPresenter or the cast throws.
        super(new MsgReadMsgView(context), (MsgPresenter) presenter);
    }

    @Override
    public void bind(MsgItemData data, int p) {
        super.bind(data, p);
        position = p;

        // The book info block is hidden unless there is a picture or a book name to show
        boolean isHide = true;

        // With no ext data the icon and name keep their visibility from an earlier bind, but the
        // container is hidden below, so they are not seen.
        if (data.getExt() != null) {
            if (!TextUtils.isEmpty(data.getExt().picUrl)) {
                isHide = false;
                view.mIcon.setVisibility(View.VISIBLE);
                view.loadImage(data.getExt().picUrl);
            } else {
                view.mIcon.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(data.getExt().bookName)) {
                isHide = false;
                view.mBookName.setVisibility(View.VISIBLE);
                view.mBookName.setText(data.getExt().bookName);
            } else {
                view.mBookName.setVisibility(View.GONE);
            }
        }

        if (isHide) {
            view.mBookInfoContainer.setVisibility(View.GONE);
            view.setContainerPadding(false);
        } else {
            view.mBookInfoContainer.setVisibility(View.VISIBLE);

            // Padding is turned on only when the picture is shown. For example, a book name with
            // no picture gives a visible container without padding.
            if (view. mIcon.getVisibility() == View.VISIBLE) {
                view.setContainerPadding(true);
            } else {
                view.setContainerPadding(false);
            }
        }

        view. mTitle.setText(data.getTitle());
        view. mDate.setText(data.getPublishTime());

        if (data.getIsRead() == 0) {
            view. mRedPoint.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up
            // the same way.
            view. mRedPoint.setVisibility(View.INVISIBLE);
        }

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        presenter.onItemClick(v, position);
    }

    @Override
    public boolean onLongClick(View v) {
        if (presenter != null) {
            presenter.onItemLongClick(v, position, view.getTouchX(), view.getTouchY());
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        }
        return false;
    }
}
