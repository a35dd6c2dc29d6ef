package animation;

/**
 * Animator of the reader's page turns; the reader keeps references to the current and next one.
 */
public class PageAnimator {
}
