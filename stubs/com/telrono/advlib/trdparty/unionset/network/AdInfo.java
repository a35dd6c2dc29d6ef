// Stand-in for the telrono ad SDK's union ad info (the bid of one ad).
package com.telrono.advlib.trdparty.unionset.network;

public class AdInfo {
    public int ecpm;

    public int getEcpm() {
        return ecpm;
    }
}
