/*
 * Empty class with no fields or methods.
 */
package bookpage;

public class ReadPageHelper {
}
