package preload;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 书架打开时在后台先把书架库打开（第一次查询不卡界面），做完后运行 onDone（可以为空）
 */
public class Preloader {

    public static void start(final Runnable onDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().open();
                if (onDone != null) {
                    onDone.run();
                }
            }
        }, "shelf-preload").start();
    }
}
