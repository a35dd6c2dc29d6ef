package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A button of the fee page: its name, description, what it does (type and address) and whether it
 * is the highlighted one.
 */
public class FeeButton {

    public String mName;
    public String mDesc;
    public String mType;
    public String mUrl;
    public boolean isLight;
}
