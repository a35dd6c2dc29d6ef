/*
 * Pairs a result code with typed data; the msg argument is not stored.
 */
package service;

public class ApiResult<T> {
    public int code;
    public T data;

    public ApiResult(int code, String msg, T data) {
        this.code = code;
        this.data = data;
    }
}
