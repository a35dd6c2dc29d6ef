package readpanel;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class ReadPanel {

    private String mBookId;
    private boolean mNight;

    public void setBookId(String bookId) {
        mBookId = bookId;
    }

    public void refreshTheme() {
        mNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }
}
