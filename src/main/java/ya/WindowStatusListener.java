package ya;

/**
 * A web window shown (1) or hidden (3).
 */
public interface WindowStatusListener {

    void onStatusChanged(int flag);
}
