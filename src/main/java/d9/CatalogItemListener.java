/*
 * Callbacks for taps and deletions on catalog tab entries. The item and the tab are passed as
 * untyped objects.
 */
package d9;

public interface CatalogItemListener {

    void onItemClick(Object item, Object tab, int position);

    void onItemDelete(Object item, Object tab, int chapterId);
}
