// Stand-in for the Klevin ad SDK's settings; NETWORK_TYPE 1 allows downloads on Wi-Fi only.
package com.tencent.klevin.base.config;

public class Configs {
    public static int NETWORK_TYPE = 0;
}
