package com.torbedor.iReader.online.ui.booklist;

/**
 * Hands a refused creation on to the creator's result callback, on the main thread.
 */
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
