package listen;

import com.torbedor.iReader.read.ui.BookBrowserFragment;

import java.lang.ref.WeakReference;

public class ListenCallback {

    private final WeakReference<BookBrowserFragment> mFragment;

    public ListenCallback(BookBrowserFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }
}
