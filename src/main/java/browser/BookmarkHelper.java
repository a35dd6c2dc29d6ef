/*
 * Empty class with no fields or methods.
 */
package browser;

public class BookmarkHelper {
}
