/*
 * Runnable that hands a failure code and message to a CreateCallback's resultCallback when run,
 * and does nothing when that resultCallback is null.
 */
package com.torbedor.iReader.online.ui.booklist;

public class CreateErrorTask implements Runnable {

	final CreateCallback callback;
	final int errorCode;
	final String message;

	public CreateErrorTask(CreateCallback callback, int errorCode, String message) {
		this.callback = callback;
		this.errorCode = errorCode;
		this.message = message;
	}

	@Override
	public void run() {
		if (callback.resultCallback != null)
			callback.resultCallback.onError(errorCode, message);
	}
}
