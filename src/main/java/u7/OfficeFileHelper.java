package u7;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;

import e8.BookOpener;

/**
 * Office 文件交给 Office 插件打开
 */
public class OfficeFileHelper {

    /**
     * @param format 文件的格式或打开的入口，交给插件
     */
    public static void openFile(String path, int format) {
        Bundle args = new Bundle();
        args.putString("FilePath", path);
        args.putInt("format", format);
        BookOpener.open(APP.getCurrActivity(), BookOpener.getPluginPath("plugin_office") + "/OfficeFragment", args);
    }
}
