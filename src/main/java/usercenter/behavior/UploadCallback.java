/*
 * Two boolean-returning hooks that report whether an upload succeeded or failed.
 */
package usercenter.behavior;

/**
 * 事件上传回调接口
 */
public interface UploadCallback {
    boolean onSuccess() ;

    boolean onFail() ;

}
