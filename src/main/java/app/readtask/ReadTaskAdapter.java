/*
 * RecyclerView adapter that shows read-time tasks as centred text cells. setData copies the given
 * list into the adapter's own list and refreshes all rows. Each cell is a padded TextView built in
 * code that shows the minutes and the coin reward, and it is marked selected once the task has
 * been rewarded.
 */
package app.readtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.rec.bean.ReadTimeTaskBean;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadTaskAdapter extends RecyclerView.Adapter<ReadTaskAdapter.TaskHolder> {

    private final Context mContext;
    private final List<ReadTimeTaskBean> mTasks = new ArrayList<>();

    public ReadTaskAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ReadTimeTaskBean> tasks) {
        // The caller's list is copied, not kept, so later changes to it have no effect until
        // setData runs again; null clears the list.
        mTasks.clear();
        if (tasks != null) {
            mTasks.addAll(tasks);
        }
        notifyDataSetChanged();
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(8);
        view.setPadding(padding, padding, padding, padding);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        ReadTimeTaskBean task = mTasks.get(position);
        // Minutes and coins appear on two lines, so progressTo 30 and amount 50 show as
        // "30分钟\n50金币".
        holder.text.setText(task.progressTo + "分钟\n" + task.amount + "金币");
        holder.text.setSelected(task.isReWarded);
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TaskHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
