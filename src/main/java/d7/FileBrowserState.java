package d7;

public class FileBrowserState {

    public static String rootName = "手机";

    public String displayPath = "/";
    public String fullPath = "";
    public boolean isRoot = true;
}
