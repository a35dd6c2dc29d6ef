package listen;

/**
 * Helper of the reader's listening; the reader keeps one reference to it.
 */
public class ListenHelper {
}
