/*
 * Keeps one process-wide list of shelf dialogs so they can all be closed together. Dialogs enter
 * and leave the list through addDialog and removeDialog. dismissAll skips null and non-showing
 * entries. For types 1, 2 and 3 it stores false under that type's AppSettings key before
 * dismissing, and it dismisses any other showing entry without touching settings.
 */
package app.misc;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.ShelfChangeNotifier;

import settings.AppSettings;

public class DialogManager {
    public List<ShelfChangeNotifier> dialogs = new ArrayList<>();
    public static DialogManager instance;

    /**
     * The null check and creation run under the class lock, so concurrent first calls build a
     * single instance. The list itself is a plain ArrayList with no locking.
     */
    public static DialogManager getInstance() {
        synchronized (DialogManager.class) {
            if (instance == null) {
                instance = new DialogManager();
            }
        }
        return instance;
    }

    public void addDialog(ShelfChangeNotifier notifier) {
        dialogs.add(notifier);
    }

    public void removeDialog(ShelfChangeNotifier notifier) {
        dialogs.remove(notifier);
    }

    public void clearDialogs() {
        if (dialogs == null) {
            return;
        }
        dialogs.clear();
    }

    /**
     * Dismissed entries stay in the list; only removeDialog or clearDialogs drop them.
     */
    public void dismissAll() {
        if (dialogs == null || dialogs.size() == 0) {
            return;
        }
        for (ShelfChangeNotifier notifier : dialogs) {
            if (notifier == null || !notifier.isShowing()) {
                continue;
            }
            switch (notifier.getType()) {
                case 1:        //阅读时长 弹窗
                    AppSettings.getInstance().putBoolean("read_time", false);
                    break;
                case 2:       //本地 弹窗
                    AppSettings.getInstance().putBoolean("local_book", false);
                    break;
                case 3:     //阅读历史 弹窗
                    AppSettings.getInstance().putBoolean("read_history", false);
                    break;
            }
            notifier.dismiss();
        }
    }
}
