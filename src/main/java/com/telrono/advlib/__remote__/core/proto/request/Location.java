/*
 * Holds coordinates, fix time and city for a request, plus one static last-known location that
 * updateLocation overwrites.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class Location extends JSONBeanFrm {

    public double lat = 0;

    public double lot = 0;

    public long loctime = 0;

    public String city = "";

    private Context mContext;

    private static Location lastLocation;

    public Location(@NonNull Context context) {
        mContext = context;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * A location is accepted only when both lat and lot are nonzero, e.g. lat 0 with lot 10 is
     * ignored. Values are copied into one shared instance so the caller's object is not retained.
     */
    public static void updateLocation(Location loc) {
        if (loc != null && loc.lat != 0 && loc.lot != 0) {
            if (lastLocation == null) {
                lastLocation = new Location(null);
            }
            lastLocation.lat = loc.lat;
            lastLocation.lot = loc.lot;
            lastLocation.loctime = loc.loctime;
            lastLocation.city = loc.city;
        }
    }
}
