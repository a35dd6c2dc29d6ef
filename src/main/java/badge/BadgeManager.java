package badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;

public class BadgeManager {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String KEY_PUSH_BADGE_NUM = "PUSH_BU_NUM_PF";

    private static final BadgeManager INSTANCE = new BadgeManager();

    private volatile boolean mVisible;
    private volatile boolean mManual;

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setManual(boolean manual) {
        mManual = manual;
    }

    public void updateState(boolean manual) {
        mManual = manual;
        mVisible = getCount() > 0;
    }

    public int getCount() {
        return SPHelperTemp.getInstance().getInt(KEY_PUSH_BADGE_NUM, 0);
    }

    public void refresh() {
        Context context = APP.getAppContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher == null ? null : launcher.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", mVisible && !mManual ? getCount() : 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component == null ? "" : component.getClassName());
        context.sendBroadcast(intent);
    }
}
