// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the error the engine reports when a book cannot be opened or laid out.
package com.torbedor.iReader.JNI.engine;

public class ZLError {

    public int code;
    public String msg;

    public ZLError() {
    }

    public ZLError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "code=" + code + ", msg=" + msg;
    }
}
