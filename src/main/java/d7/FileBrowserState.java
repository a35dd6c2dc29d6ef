package d7;

/**
 * 本地书页“文件”一栏当前所在的位置：显示的相对路径、完整路径，是否在存储根的列表
 */
public class FileBrowserState {

    /**
     * 路径栏最前面显示的根的名字
     */
    public static String rootName = "手机";

    public String displayPath = "/";
    public String fullPath = "";
    public boolean isRoot = true;
}
