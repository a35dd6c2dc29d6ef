package barcode;

/**
 * 扫码查询出错时给用户看的说明
 */
public class ErrorInfo {
    public String message;
}
