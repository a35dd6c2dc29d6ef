/*
 * Process-wide holder of two flags, a changed marker and a validity marker, each read and reset
 * under the instance lock.
 */
package v7;

public class VipStatus {

    private static final VipStatus INSTANCE = new VipStatus();

    private boolean mChanged;
    private boolean mValid = true;

    public static VipStatus getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isChanged() {
        return mChanged;
    }

    public synchronized boolean isValid() {
        return mValid;
    }

    /**
     * Restores the starting state: not changed and valid.
     */
    public synchronized void reset() {
        mChanged = false;
        mValid = true;
    }
}
