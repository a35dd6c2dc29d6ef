/*
 * Static builders for the popup menus used by the reader, comic reader, local file list, local
 * book actions, bookshelf sort and cover image editing, plus helpers that turn read configuration
 * into a label or flag. Each builder returns a new list in display order, with fixed labels except
 * the bookshelf sort menu, which reads its labels from string resources.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Locale;

public class IMenu {
    public static int MENU_HEAD_HEI = 0;
    public static int MENU_FOOT_HEI = 0;

    /**
     * The third MenuItem argument is the value that sets entries apart; within each list every
     * entry has its own value, but values repeat across lists.
     */
    public static ArrayList<MenuItem> initReadMenuPortrait() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("目录", 0, 5));
        items.add(new MenuItem("亮度", 0, 3));
        items.add(new MenuItem("夜间", 0, 14));
        items.add(new MenuItem("设置", 0, 1));
        return items;
    }

    public static ArrayList<MenuItem> initCartoonReadMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("目录", 0, 1));
        items.add(new MenuItem("夜间", 0, 14));
        items.add(new MenuItem("弹幕", 0, 15));
        items.add(new MenuItem("更多", 0, 4));
        return items;
    }

    public static ArrayList<MenuItem> initLoaclMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("按名称", 0, 1));
        items.add(new MenuItem("按时间", 0, 2));
        items.add(new MenuItem("按大小", 0, 3));
        return items;
    }

    public static ArrayList<MenuItem> initLocalBookMenu(boolean isImport) {
        ArrayList<MenuItem> items = new ArrayList<>();
        // The import entry is added only when the book is not yet imported, so the list then has
        // two entries instead of three.
        if (!isImport) {
            items.add(new MenuItem("导入书架", 0, 1));
        }
        items.add(new MenuItem("重命名", 0, 2));
        items.add(new MenuItem("删除", 0, 3));
        return items;
    }

    public static ArrayList<MenuItem> initBookShelSortfMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        // Shown order differs from the numeric values: the time entry comes first but carries 4.
        items.add(new MenuItem(APP.getString(R.string.bookshelf_sort_by_time), 0, 4));
        items.add(new MenuItem(APP.getString(R.string.bookshelf_sort_by_name), 0, 1));
        items.add(new MenuItem(APP.getString(R.string.bookshelf_sort_by_folder), 0, 2));
        items.add(new MenuItem(APP.getString(R.string.bookshelf_sort_by_local), 0, 3));
        return items;
    }

    public static ArrayList<MenuItem> initIconEditEnter() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("重拍", 0, 0));
        items.add(new MenuItem("确定", 0, 1));
        return items;
    }

    public static ArrayList<MenuItem> initIconEditReelect() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("重选", 0, 0));
        items.add(new MenuItem("确定", 0, 1));
        return items;
    }

    public static String initEffectMode() {
        int mode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        // The configured page-turn mode is compared with integers parsed from string resources; a
        // resource that is not a whole number throws NumberFormatException, and a mode that
        // matches none of the three values falls through to the last label.
        if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value))) {
            return "仿真";
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value))) {
            return "覆盖";
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_scroll_value))) {
            return "滚动";
        }
        return "无";
    }

    public static boolean isSetReadProgPercent() {
        // True when position is shown as a percentage, that is, when showing it by page is turned
        // off.
        return !ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
    }

    /**
     * A null format gives the bare number, so 42 becomes "42". A format containing % goes through
     * String.format, so "%d KB" with 42 gives "42 KB", while a specifier that does not take an
     * int, such as "%.1f", throws. A format without % is returned unchanged.
     */
    public static String file2ShelfHTML(String format, int bookSize) {
        if (format == null) {
            return String.valueOf(bookSize);
        }
        return format.contains("%") ? String.format(Locale.getDefault(), format, bookSize) : format;
    }
}
