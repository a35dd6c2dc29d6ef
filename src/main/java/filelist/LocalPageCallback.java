/*
 * Callbacks for a local file page to show a folder dialog and receive the chosen file types.
 */
package filelist;

public interface LocalPageCallback {
    void showFolderDialog();

    void onPathsChosen(String[] fileTypes);
}
