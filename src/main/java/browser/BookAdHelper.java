package browser;

/**
 * Helper of the reader's ads; the reader keeps one reference to it.
 */
public class BookAdHelper {
}
