/*
 * Exposes MainBinder through the module interface, building a fresh binder per request; attach and
 * dettach are empty and both lookups yield null.
 */
package com.torbedor.iReader.module.driver.main;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import main.MainBinder;

public class MainModule implements IModule<MainBinder> {
    @Override
    public MainBinder getBinder() {
        return new MainBinder();
    }

    @Override
    public String getEnterName(String uri) {
        // The uri argument is ignored, so every input gives null.
        return null;
    }

    @Override
    public void attach() {

    }

    @Override
    public void dettach() {

    }

    @Override
    public ArrayList<String> dependency() {
        return null;
    }
}
