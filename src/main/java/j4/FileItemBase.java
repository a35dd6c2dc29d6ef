package j4;

/**
 * 本地书页里能打开的一项（浏览到的文件、扫到的书）
 */
public interface FileItemBase {

    String getAbsolutePath();

    String getFullPath();

    /**
     * 扩展名（大写）
     */
    String getBookType();

    boolean isCHM();

    boolean isHTML();

    boolean isHWN();

    boolean isOffice();

    boolean isPDF();
}
