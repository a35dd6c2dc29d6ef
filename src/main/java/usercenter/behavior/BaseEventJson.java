/*
 * Base for behavior events that gives each instance an increasing, process-wide sequence number at
 * construction; subclasses build the JSON.
 */
package usercenter.behavior;

import org.json.JSONObject;

public abstract class BaseEventJson {

    private static long sSequence;

    public final long sequenceNumber;

    public BaseEventJson(String type) {
        // Locking on the class makes the read and increment atomic, so concurrent constructions
        // never share a number.
        synchronized (BaseEventJson.class) {
            sequenceNumber = sSequence++;
        }
    }

    public abstract String toJsonString();

    public abstract JSONObject buildJson();
}
