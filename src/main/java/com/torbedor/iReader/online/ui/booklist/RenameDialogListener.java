/*
 * Takes the new title typed in the rename dialog and retries the create with it as the list name,
 * still passing the row's original name as the class for the book id lookup. RenameResultCallback
 * reaches the dialog pieces through this object.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;

import rename.FolderRenameDialog;

public class RenameDialogListener implements FolderRenameDialog.RenameListener {

	final FolderItemClickListener listener;
	final String itemName;
	final FolderRenameDialog renameDialog;
	final Dialog dialog;

	public RenameDialogListener(FolderItemClickListener folderItemClickListener, String name, FolderRenameDialog customView, Dialog dialog) {
		listener = folderItemClickListener;
		itemName = name;
		renameDialog = customView;
		this.dialog = dialog;
	}

	@Override
	public void onRename(String title) {

		listener.adapter.activity.createBookList(title, itemName, true, new RenameResultCallback(this));
	}
}
