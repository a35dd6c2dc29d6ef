/*
 * A plain holder of an error code and its message.
 */
package openbook;

public class OpenBookError {

    public int code;
    public String message;
}
