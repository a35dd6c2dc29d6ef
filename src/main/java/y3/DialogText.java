/*
 * Holds one constant loading message string used by dialogs.
 */
package y3;

public class DialogText {

    public static final String LOADING = "\u6b63\u5728\u52a0\u8f7d...";
}
