/*
 * Abstract TabDrawable subtype that adds no members of its own.
 */
package fb;

public abstract class LiveTabDrawable extends TabDrawable {
}
