/*
 * Click handler bound to one folder row by its adapter and position. Offline taps only show a
 * toast. If folderItems holds an entry for this position whose listIndex also matches, as after an
 * inline create error, a rename dialog opens over the row's name. Otherwise the view's tag goes to
 * createBookList as both name and class, and FolderAddCallback handles the result.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.Iterator;

import rename.FolderRenameDialog;

public class FolderItemClickListener implements View.OnClickListener {

	final FolderAdapter adapter;
	final int position;

	public FolderItemClickListener(FolderAdapter folderAdapter, int pos) {
		this.adapter = folderAdapter;
		this.position = pos;
	}

	@Override
	public void onClick(View v) {

		if (Device.getNetType() == -1)
		{
			APP.showToast(R.string.tip_net_error);
			return;
		}
		if (adapter.activity.folderItems != null)
		{
			Iterator<ActivityBookListCreater.FolderItem> iterator = adapter.activity.folderItems.iterator();

			while (iterator.hasNext())
			{
				ActivityBookListCreater.FolderItem item = iterator.next();
				// The first entry with this id decides the outcome. A matching listIndex opens the
				// dialog and returns; otherwise the loop stops and the create path runs.
				if (item.id == position)
				{
					if (item.listIndex == position)
					{
						BaseAdapter adapterLocal = (BaseAdapter) adapter.activity.folderList.getAdapter();
						String name = (String) adapterLocal.getItem(position);
						final FolderRenameDialog customView = new FolderRenameDialog(adapter.activity, null, null, name);
						// The dialog is built on the current activity, anchored at the bottom,
						// with the rename view as its content.
						ZYDialog dialog = ZYDialog.newDialog(APP.getCurrActivity()).setTheme(R.style.search_Dialog).setAnimationId(R.style.Animation_ZYDialog_Bottom).setGravity(Gravity.BOTTOM).setContent(customView.getContentView()).create();
						customView.setRenameListener(new RenameDialogListener(this, name, customView, dialog));

						if (!dialog.isShowing())
						{
							dialog.show();
						}
						return;
					}
					break;
				}
			}
		}

		// The tag must be a String holding the class name. It is not checked for empty here,
		// unlike the list's own item click.
		adapter.activity.createBookList((String) v.getTag(), (String) v.getTag(), true, new FolderAddCallback(this));
	}

}
