// Stand-in for the Klevin ad protocol's location source.
package com.tencent.protocol.sspservice;

public enum LocationType {
    LOCATION_UNKNOWN(0), GPS_LOCATION(1), IP(2), USER_PROVIDED(3);

    private final int value;

    LocationType(int value) {
        this.value = value;
    }

    public static LocationType fromValue(int value) {
        for (LocationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return LOCATION_UNKNOWN;
    }
}
