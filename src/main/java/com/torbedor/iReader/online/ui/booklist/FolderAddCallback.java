/*
 * Handles the outcome of a create started by tapping a folder row through FolderItemClickListener;
 * success needs no action here.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

public class FolderAddCallback implements ActivityBookListCreater.ResultCallback {

	final FolderItemClickListener listener;

	public FolderAddCallback(FolderItemClickListener folderItemClickListener) {
		this.listener = folderItemClickListener;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onError(int errorCode, String message) {

		// For codes 31213 to 31220, the row at the listener's position gets an entry named with
		// the error message, so the next tap on it opens the rename dialog. updateFolder then
		// repeats the remove-and-add with an equal item, which leaves one entry for that id.
		if (errorCode >= 31213 && errorCode <= 31220)
		{
			ActivityBookListCreater.FolderItem item = listener.adapter.activity.new FolderItem();
			item.name = message;
			item.id = listener.position;
			item.listIndex = listener.position;
			item.adapterIndex = listener.position;
			listener.adapter.activity.folderItems.remove(item);
			listener.adapter.activity.folderItems.add(item);
			listener.adapter.notifyDataSetChanged();
			listener.adapter.activity.updateFolder(message, listener.position);
		} else
			APP.showToast(message);
	}
}
