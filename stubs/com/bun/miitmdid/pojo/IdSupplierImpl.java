// Stand-in for the MSA device-identifier SDK's empty identifier holder (com.bun.miitmdid.pojo):
// a supplier with no identifiers, as the SDK hands out on devices it does not support.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    @Override
    public String getOAID() {
        return "";
    }
}
