/*
 * Empty class with no fields or methods.
 */
package bookmark;

public class BookmarkManager {
}
