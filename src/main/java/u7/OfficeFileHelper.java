/*
 * Opens a file in the plugin_office plugin's OfficeFragment from the current activity, passing the
 * path and format as the FilePath and format bundle arguments.
 */
package u7;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;

import e8.BookOpener;

public class OfficeFileHelper {

    public static void openFile(String path, int format) {
        Bundle args = new Bundle();
        args.putString("FilePath", path);
        args.putInt("format", format);
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("plugin_office") + "/OfficeFragment", args);
    }
}
