/*
 * Module contract: gives a typed binder, maps a URI to an entry name, attaches and detaches, and
 * lists the names it depends on.
 */
package com.torbedor.iReader.module.idriver;

import java.util.ArrayList;

public interface IModule<T extends IBinder> {

    T getBinder();

    String getEnterName(String uri);

    void attach();

    void dettach();

    ArrayList<String> dependency();
}
