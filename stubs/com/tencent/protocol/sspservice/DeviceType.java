// Stand-in for the Klevin ad protocol's device type.
package com.tencent.protocol.sspservice;

public enum DeviceType {
    PHONE(1), TABLET(2);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
