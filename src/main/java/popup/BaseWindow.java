package popup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * A pop-up of a page (the shelf's coin dialog, ...): the page it shows on, its priority among the
 * page's pop-ups, whether it may show now; once it closes (postDismiss) the pop-ups that waited
 * for the page show.
 */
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
