package listener;

/**
 * 文件夹里的书变了，需要按文件夹名重新加载
 */
public interface FolderChangeListener {
    void onChangeFolder(String folderName);
}
