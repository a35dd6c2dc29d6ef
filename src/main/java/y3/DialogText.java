package y3;

/**
 * The text of the reader's waiting dialog while a chapter's fee is checked.
 */
public class DialogText {

    public static final String LOADING = "\u6b63\u5728\u52a0\u8f7d...";
}
