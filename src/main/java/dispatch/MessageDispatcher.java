/*
 * Shows a short toast using the application context and ignores null or empty messages.
 */
package dispatch;

import android.text.TextUtils;
import android.widget.Toast;

import com.torbedor.iReader.app.APP;

public class MessageDispatcher {

    public static void dispatch(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(APP.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
