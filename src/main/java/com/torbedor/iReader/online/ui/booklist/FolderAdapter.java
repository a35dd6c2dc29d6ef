/*
 * List adapter over the activity's classNames array, building each row as a vertical LinearLayout
 * with a name TextView and a prompt TextView. A click listener made from this adapter and the row
 * position is set on the name view. The prompt shows the name of any folderItems entry whose
 * listIndex equals that position.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FolderAdapter extends BaseAdapter {

	final ActivityBookListCreater activity;

	public FolderAdapter(ActivityBookListCreater activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.classNames.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.classNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Rows are built once and then reused through convertView, so every field below is set
		// again on each bind.
		if (row == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(new TextView(activity));
			row.addView(new TextView(activity));
		}
		TextView nameView = (TextView) row.getChildAt(0);
		TextView promptView = (TextView) row.getChildAt(1);
		String name = activity.classNames[position];
		nameView.setText(name);
		nameView.setTag(name);
		nameView.setOnClickListener(new FolderItemClickListener(this, position));
		// The prompt is hidden first so a reused row never keeps another position's prompt. If
		// several items match, the last one's name is what shows.
		promptView.setVisibility(View.GONE);
		if (activity.folderItems != null) {
			for (ActivityBookListCreater.FolderItem item : activity.folderItems) {
				if (item.listIndex == position) {
					promptView.setText(item.name);
					promptView.setVisibility(View.VISIBLE);
				}
			}
		}
		return row;
	}
}
