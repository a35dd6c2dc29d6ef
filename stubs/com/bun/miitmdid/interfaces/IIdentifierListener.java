// Stand-in for the MSA device-identifier SDK's listener (com.bun.miitmdid.interfaces).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier idSupplier);
}
