// Stand-in for the telrono ad SDK's base exception.
package com.telrono.advlib.__remote__.utils;

public class ADBaseException extends Exception {
    public ADBaseException() {
    }

    public ADBaseException(String message) {
        super(message);
    }
}
