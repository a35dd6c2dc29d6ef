/*
 * Object built from a reading fragment. It declares no members.
 */
package listen;

import com.torbedor.iReader.read.ui.BookBrowserFragment;

public class ListenCallback {

    public ListenCallback(BookBrowserFragment fragment) {
    }
}
