/*
 * Contains only an empty nested Callback interface and no other members.
 */
package readtask;

public class ReadTask {

    public interface Callback {
    }
}
