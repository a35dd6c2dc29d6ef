/*
 * Callback invoked with a number string and an integer type.
 */
package listener;

public interface PcodeListener {

    void onGetPcode(String number, int type);
}
