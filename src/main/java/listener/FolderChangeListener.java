/*
 * Callback that receives the name of the folder being changed to.
 */
package listener;

public interface FolderChangeListener {
    void onChangeFolder(String folderName);
}
