/*
 * Implemented by enums that expose an integer value through getValue.
 */
package app.protocol;

public interface ValuedEnum {
    int getValue();
}
