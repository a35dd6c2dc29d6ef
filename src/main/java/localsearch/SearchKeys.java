/*
 * Default list of nineteen file extensions, lowercase and without dots.
 */
package localsearch;

public class SearchKeys {
    public static final String[] DEFAULT_KEYS = {"txt", "epub", "umd", "chm", "html", "htm", "ebk2", "ebk3", "pdf", "hwn",
            "doc", "docx", "wps", "xls", "xlsx", "et", "ppt", "pptx", "dps"};
}
