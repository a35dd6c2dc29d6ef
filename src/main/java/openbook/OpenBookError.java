package openbook;

/**
 * Why the reader could not open its book: the code and message shown, and handed back to the page
 * that opened it.
 */
public class OpenBookError {

    public int code;
    public String message;
}
