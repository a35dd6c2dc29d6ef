/*
 * Carries the mode value that a FreeModeRequest hands back to its caller.
 */
package free;

public class FreeModeInfo {

    public int mode;

    public FreeModeInfo(int mode) {
        this.mode = mode;
    }
}
