package j4;

/**
 * A tap on one entry of a button row: the entry's id.
 */
public class ModuleEvent {

    public int type;

    public ModuleEvent(int type) {
        this.type = type;
    }
}
