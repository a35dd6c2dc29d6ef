package com.torbedor.iReader.tools;

import com.google.gson.Gson;

public class JsonUtil {
    public static final Gson gson = new Gson();
}
