package bookpage;

/**
 * Helper of the reader's page; the reader keeps one reference to it.
 */
public class ReadPageHelper {
}
