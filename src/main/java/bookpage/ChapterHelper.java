package bookpage;

/**
 * Helper of the reader's chapters; the reader keeps one reference to it.
 */
public class ChapterHelper {
}
