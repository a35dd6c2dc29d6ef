package readstat;

/**
 * A reading statistics session; the reader keeps one reference to it.
 */
public class ReadStatSession {
}
