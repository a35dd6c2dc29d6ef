/*
 * Holds one mutable loading text shown while chapter fees are fetched.
 */
package y3;

public class FeeTips {

    public static String loadingText = "\u6b63\u5728\u83b7\u53d6\u7ae0\u8282...";
}
