/*
 * Single no-argument callback method; the interface declares nothing else.
 */
package app.bookshelf;

public interface TouchCallback {
    void OnTouchCallBack();
}
