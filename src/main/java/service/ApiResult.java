package service;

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
