package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * Plain data for one button: name, description, type, URL, highlight flag.
 */
public class FeeButton {

    public String mName;
    public String mDesc;
    public String mType;
    public String mUrl;
    public boolean isLight;
}
