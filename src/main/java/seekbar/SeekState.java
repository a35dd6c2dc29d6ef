/*
 * Declares an empty class with no fields or methods.
 */
package seekbar;

public class SeekState {
}
