package v7;

/**
 * 编辑状态下点了文件夹封面上的全选
 */
public interface FolderSelectListener {
    void selectAllInFolder(String folderName);
}
