/*
 * Callback asking the implementer to select every item within the named folder.
 */
package v7;

public interface FolderSelectListener {
    void selectAllInFolder(String folderName);
}
