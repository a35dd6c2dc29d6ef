/*
 * Holds a single public path string and has no behavior.
 */
package readtheme;

public class BackgroundImage {

    public String path;
}
