/*
 * Receives a Bundle of data with a flag saying whether it changed.
 */
package app.bookshelf;

import android.os.Bundle;

public interface PolyEyesDataListener {
    void updatePolyEyesData(boolean isChange,Bundle data);
}
