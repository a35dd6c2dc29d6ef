/*
 * Shows message rows as a vertical title, content and time, built in code. The adapter keeps its
 * own copy of the rows given to setDataList and binds only NotifyMsgItemData entries. Callers must
 * notify the adapter after setDataList, since it does not call notify itself.
 */
package msgadapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.message.data.NotifyMsgItemData;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class MsgRecyclerAdapter<P> extends RecyclerView.Adapter<MsgRecyclerAdapter.MsgHolder> {

    private final ArrayList<Object> mDataList = new ArrayList<>();

    public MsgRecyclerAdapter(Activity activity, P presenter) {
    }

    public void setDataList(List<?> list) {
        // Copies into the internal list, so later edits to the caller's list are not seen; null
        // just empties it.
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<?> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MsgHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        Object row = mDataList.get(position);
        if (row instanceof NotifyMsgItemData) {
            NotifyMsgItemData data = (NotifyMsgItemData) row;
            holder.title.setText(data.mTitle);
            // Unread rows, where mIsRead is 0, get a fake-bold title.
            holder.title.getPaint().setFakeBoldText(data.mIsRead == 0);
            holder.content.setText(data.mContent);
            holder.time.setText(data.mPublishTime);
        }
    }

    public static class MsgHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;
        final TextView time;

        /**
         * Builds the row view itself, so onCreateViewHolder needs no layout resource.
         */
        MsgHolder(android.content.Context context) {
            this(new LinearLayout(context));
        }

        private MsgHolder(LinearLayout row) {
            super(row);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = Util.dipToPixel2(16);
            // Vertical padding is half the side padding: dipToPixel2(16) at the sides and that
            // value / 2 above and below. Integer halving drops any odd pixel.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Children are added in call order, so the row stacks title, then content, then time.
            title = text(row, 15, 0xFF222222);
            content = text(row, 13, 0xFF666666);
            time = text(row, 11, 0xFF999999);
        }

        private static TextView text(LinearLayout row, int size, int color) {
            TextView view = new TextView(row.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            view.setTextColor(color);
            row.addView(view);
            return view;
        }
    }
}
