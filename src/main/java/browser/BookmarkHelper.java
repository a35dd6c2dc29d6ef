package browser;

/**
 * Helper of the reader's bookmarks; the reader keeps one reference to it.
 */
public class BookmarkHelper {
}
