/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package reader;

public class ReaderController {
}
