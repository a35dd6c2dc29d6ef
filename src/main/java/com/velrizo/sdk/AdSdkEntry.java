/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.velrizo.sdk;

public class AdSdkEntry {


}
