package com.velrizo.sdk.core.params;

/**
 * Common supertype for parameter objects; it declares no members.
 */
public abstract class BaseParams {

}
