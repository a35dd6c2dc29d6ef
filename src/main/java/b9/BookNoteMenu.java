package b9;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import k8.BookContent;

public class BookNoteMenu {

    public final View actionButton;
    public final TextView actionText;

    private final PopupWindow mWindow;
    private final LayoutCore mCore;
    private final BookContent mBook;
    private boolean mSubscribed;
    private boolean mDownloaded;

    public BookNoteMenu(Activity activity, LayoutCore core, BookContent book) {
        mCore = core;
        mBook = book;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        actionText = new TextView(activity);
        actionButton = new TextView(activity);
        root.addView(actionText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1F));
        root.addView(actionButton);
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refresh();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void hide() {
        mWindow.dismiss();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public void onSubscribed() {
        mSubscribed = true;
        refresh();
    }

    public void updateDownloadStatus(String path) {
        if (path != null && path.equals(mBook.getBookItem().mFile)) {
            mDownloaded = true;
        }
        refresh();
    }

    public void onDownloadUpdate() {
        refresh();
    }

    public void refresh() {
        actionButton.setEnabled(!mSubscribed);
        actionButton.setSelected(mSubscribed);
        actionText.setEnabled(mDownloaded || mCore.isBookOpened());
    }
}
