/*
 * Declares an empty class with no fields or methods.
 */
package animation;

public class PageAnimator {
}
