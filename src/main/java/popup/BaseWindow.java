/*
 * Base for prioritised popups tied to a fragment held weakly, so getFragment returns null once the
 * fragment is collected. postDismiss runs the pending popups through PopupManager.
 */
package popup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class BaseWindow<T extends Fragment> {

    private final WeakReference<T> mFragment;

    public BaseWindow(T fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    public T getFragment() {
        return mFragment.get();
    }

    public abstract int getPriority();

    public abstract boolean canShow();

    public abstract boolean isShowing();

    public abstract void show();

    public abstract void dismiss();

    public void postDismiss() {
        PopupManager.showPending();
    }
}
