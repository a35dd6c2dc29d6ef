/*
 * Plain record for one shelf entry used in sorting: ids, names, type codes, file and cover paths,
 * and folder and enabled flags.
 */
package bookitem;

public class ShelfSortInfo {
    public int bookId;
    public String bookName;
    public int bookType;
    public int resourceType;
    public String filePath;
    public String coverPath;
    public boolean isFolder;
    public int sortType;
    public boolean enabled;
}
