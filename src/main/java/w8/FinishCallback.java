/*
 * Parameterless callback the implementer receives when some work finishes.
 */
package w8;

public interface FinishCallback {

    void onFinish();
}
