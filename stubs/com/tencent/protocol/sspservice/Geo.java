// Stand-in for the Klevin ad protocol's location message; Geo.a is its builder (latitude,
// longitude, source, country, language, city).
package com.tencent.protocol.sspservice;

public class Geo {
    public static class a {
        public double a;
        public double b;
        public LocationType c;
        public String d;
        public String e;
        public String f;
    }
}
