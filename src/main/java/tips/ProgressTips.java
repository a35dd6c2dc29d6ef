/*
 * Holds one text constant, written as Unicode escapes, for use elsewhere.
 */
package tips;

public class ProgressTips {

    public static final String ORDER_LOADING = "\u6b63\u5728\u8ba2\u8d2d\uff0c\u8bf7\u7a0d\u5019...";
}
