/*
 * Completes a rename retry. On success it detaches the rename listener, hides the keyboard for the
 * dialog input and dismisses the dialog.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.UiUtil;

public class RenameResultCallback implements ActivityBookListCreater.ResultCallback {

	final RenameDialogListener dialogListener;

	public RenameResultCallback(RenameDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onSuccess() {

		dialogListener.renameDialog.setRenameListener(null);
		UiUtil.hideVirtualKeyboard(APP.getAppContext(), dialogListener.renameDialog.getInputView());
		dialogListener.dialog.dismiss();
	}

	@Override
	public void onError(int errorCode, String message) {

		// Codes 31213 to 31220 show the message in the dialog's own prompt view, leaving the
		// dialog open for another title; all other codes become toasts.
		if (errorCode >= 31213 && errorCode <= 31220)
		{
			dialogListener.listener.adapter.activity.showPrompt(dialogListener.renameDialog.getPromptView(), message);
		} else
			APP.showToast(message);
	}
}
