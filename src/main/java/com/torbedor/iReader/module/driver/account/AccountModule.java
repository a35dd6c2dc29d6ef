/*
 * Exposes AccountBinder through the module interface: attach and dettach are empty, and
 * getEnterName and dependency return null.
 */
package com.torbedor.iReader.module.driver.account;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import account.AccountBinder;

public class AccountModule implements IModule<AccountBinder> {
    @Override
    public AccountBinder getBinder() {
        // A new binder is built on each call, so two calls return distinct objects.
        return new AccountBinder();
    }

    @Override
    public String getEnterName(String uri) {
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
