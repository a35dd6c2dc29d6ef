package browser;

/**
 * Helper of the reader's progress; the reader keeps one reference to it.
 */
public class ReadProgressHelper {
}
