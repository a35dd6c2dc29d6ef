package com.torbedor.app;

public class UrlParams {

    public static String getP29() {
        return "";
    }
}
