/*
 * Checked exception that carries an integer code alongside its message.
 */
package com.torbedor.iReader.exception;

public class JSONCodeException extends Exception {
    public int mCode;

    public JSONCodeException(int code, String message) {
        super(message);
        mCode = code;
    }
}
