package com.torbedor.iReader.account;

/**
 * 一键登录 SDK 回传的结果（JSON）：code 是结果码，token 是换取手机号的凭据
 */
public class QuickLoginBean {
    public String code;
    public String msg;
    public String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
