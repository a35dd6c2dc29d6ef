/*
 * Contract for any object that can give its data as a JSONObject; JsonParams implements it and
 * merge accepts it.
 */
package com.velrizo.sdk.core.params;

import org.json.JSONObject;

public interface JsonSource {
    JSONObject toJson();
}
