/*
 * Carries a single error message string.
 */
package barcode;

public class ErrorInfo {
    public String message;
}
