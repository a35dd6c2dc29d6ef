package fb;

/**
 * The drawable of the live-broadcast tab (its animated icon).
 */
public abstract class LiveTabDrawable extends TabDrawable {
}
