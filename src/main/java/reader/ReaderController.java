package reader;

/**
 * The reader's controller; the reader keeps one reference to it.
 */
public class ReaderController {
}
