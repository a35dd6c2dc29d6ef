package reader;

/**
 * The reader's assistant; the reader keeps one reference to it.
 */
public class ReadAssistant {
}
