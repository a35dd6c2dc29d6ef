package d9;

/**
 * 目录窗口里点了一项（item 是章节、书签或想法，tab 说明是哪一类），或要删掉一项
 */
public interface CatalogItemListener {

    void onItemClick(Object item, Object tab, int position);

    void onItemDelete(Object item, Object tab, int chapterId);
}
