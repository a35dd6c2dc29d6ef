package ya;

/**
 * Callback that receives an integer status flag.
 */
public interface WindowStatusListener {

    void onStatusChanged(int flag);
}
