/*
 * Class with no members, so only its type can be used.
 */
package listen;

public class ListenHelper {
}
