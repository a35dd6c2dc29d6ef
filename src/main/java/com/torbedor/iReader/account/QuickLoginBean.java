package com.torbedor.iReader.account;

/**
 * Holder for a quick-login reply with code, msg and token; the fields are public and msg has only
 * a setter.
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
