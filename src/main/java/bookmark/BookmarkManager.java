package bookmark;

/**
 * Manager of the reader's bookmarks; the reader keeps one reference to it.
 */
public class BookmarkManager {
}
