package com.velrizo.sdk.core;

/**
 * Empty class with no members.
 */
public class SdkHelper {

}
