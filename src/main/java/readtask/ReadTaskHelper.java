package readtask;

/**
 * Helper of the reading tasks; the reader keeps one reference to it.
 */
public class ReadTaskHelper {
}
