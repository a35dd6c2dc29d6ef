/*
 * Empty class with no fields or methods.
 */
package bookstate;

public class BookStateHolder {
}
