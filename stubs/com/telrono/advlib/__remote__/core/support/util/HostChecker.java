// Stand-in for the telrono ad SDK's host check: whether a host is the SDK's receive host.
package com.telrono.advlib.__remote__.core.support.util;

public class HostChecker {
    private static final String RCV_HOST = "rcv.adserver.example";

    public static boolean isRcvHost(String host) {
        return RCV_HOST.equals(host);
    }
}
