/*
 * Handles the server's reply to a book-list update on the edit screen. On code 0,
 * UpdateSuccessTask runs on the UI thread. On any other code, the requesting flag is cleared, the
 * edit window with id 900000010 is looked up, and UpdateFailTask runs with the code and "msg". A
 * null body, a parse error or no network clear the flag and show a failure toast.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

import http.HttpEventListener;

import org.json.JSONObject;

public class BookListUpdateCallback implements HttpEventListener {

    public final ActivityDetailEdit activity;
    /**
     * These are the values that were sent, kept so the success task can apply them to the
     * activity.
     */
    public final String name;
    public final String description;

    public BookListUpdateCallback(ActivityDetailEdit activity, String name, String description) {
        this.activity = activity;
        this.name = name;
        this.description = description;
    }

    @Override
    public void onHttpEvent(int event, Object obj) {
        switch (event) {
            case 5: { // 收到数据
                try {
                    if (obj != null) {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        int result = jsonObject.getInt("code");
                        if (result == 0) {
                            // 成功
                            activity.runOnUiThread(new UpdateSuccessTask(this));
                        } else {
                            // 失败
                            String errorMsg = jsonObject.getString("msg");
                            ActivityDetailEdit.setRequesting(activity, false);
                            WindowBookListEdit editWindow = (WindowBookListEdit) activity
                                    .getWindowControl().getWindow(900000010);
                            activity.runOnUiThread(
                                    new UpdateFailTask(this, result, editWindow, errorMsg));
                            // Returning here skips the final dismiss, so the edit window stays
                            // open for UpdateFailTask.
                            return;
                        }
                    } else {
                        ActivityDetailEdit.setRequesting(activity, false);
                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                    }
                } catch (Exception e) {
                    ActivityDetailEdit.dismissEditWindow(activity);
                    ActivityDetailEdit.setRequesting(activity, false);
                    APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                }
            }
            break;
            case 0: { // 无网络
                ActivityDetailEdit.setRequesting(activity, false);
                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
            }
            break;
        }
        // Reached on success, a null body, a parse error, no network, and any event not handled
        // above.
        ActivityDetailEdit.dismissEditWindow(activity);
    }
}
