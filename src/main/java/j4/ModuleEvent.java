/*
 * Event that carries only an integer type code, which stays mutable after construction.
 */
package j4;

public class ModuleEvent {

    public int type;

    public ModuleEvent(int type) {
        this.type = type;
    }
}
