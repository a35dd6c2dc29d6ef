package d3;

import com.torbedor.iReader.DB.SPHelper;

public class LocalVideoConfig {

    private static final LocalVideoConfig INSTANCE = new LocalVideoConfig();

    public static LocalVideoConfig getInstance() {
        return INSTANCE;
    }

    public void save(String key, String value) {
        SPHelper.getInstance().setString("local_video_" + key, value);
    }
}
