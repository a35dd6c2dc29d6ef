// Stand-in for the MSA device-identifier SDK's identifier holder (com.bun.miitmdid.interfaces).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
