package filelist;

/**
 * What the local-file page's scan menu asks of the page: show the folders found, or scan the
 * book root for the chosen file types.
 */
public interface LocalPageCallback {
    void showFolderDialog();

    void onPathsChosen(String[] fileTypes);
}
