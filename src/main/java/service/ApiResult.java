package service;

/**
 * A server answer: its code (0 for success), its message and what its body carries.
 */
public class ApiResult<T> {
    public int code;
    public String msg;
    public T data;

    public ApiResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
