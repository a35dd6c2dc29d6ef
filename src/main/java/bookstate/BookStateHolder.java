package bookstate;

/**
 * Holder of the reader's state; the reader keeps one reference to it.
 */
public class BookStateHolder {
}
