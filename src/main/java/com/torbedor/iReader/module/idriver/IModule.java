package com.torbedor.iReader.module.idriver;

import java.util.ArrayList;

/**
 * A module of the app: built in (the drivers) or brought by a plug-in.
 */
public interface IModule<T extends IBinder> {

    T getBinder();

    String getEnterName(String uri);

    void attach();

    void dettach();

    /**
     * The ids of the modules this one needs, or null when it needs none.
     */
    ArrayList<String> dependency();
}
