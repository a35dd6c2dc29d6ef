package browser;

/**
 * Helper of the reader's page turns; the reader keeps one reference to it.
 */
public class PageTurnHelper {
}
