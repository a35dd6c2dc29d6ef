package readmenu;

/**
 * Helper of the reading menu; the reader keeps one reference to it.
 */
public class MenuHelper {
}
