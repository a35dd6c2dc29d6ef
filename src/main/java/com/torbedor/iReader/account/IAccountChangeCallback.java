/*
 * Listener that Account calls before and after it replaces the account fields, passing the old and
 * new user names; Account ignores both returned booleans.
 */
package com.torbedor.iReader.account;

public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
