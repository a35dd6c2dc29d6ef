/*
 * Narrows the extension filter by name: an entry must first pass FileExtensionFilter.accept. It
 * then has to match fileName either as a case-sensitive substring of the whole name or, when
 * matchContains is false, as the exact text before the last dot.
 */
package filelist;

import java.io.File;

public class FileNameFilter extends FileExtensionFilter {

    /**
     * 需要查找的文件的名字
     */
    public String  fileName;
    /**
     * 文件名是否包含
     * 如果true，那么只要完整的包含需要搜索的文件名，如果是false，那么只需要文件名一致即可
     */
    public boolean matchContains;

    /**
     * 文件名 扩展名的筛选器
     *
     * @param matchContains 文件名是否包含需要查找的字符串
     *                      如果true，那么只要完整的包含需要搜索的文件名，如果是false，那么只需要文件字符一致即可
     * @param fileName      文件名字
     * @param extensions    扩展名字
     * @param dirs          是否接受文件夹
     */
    public FileNameFilter(boolean matchContains, String fileName, String[] extensions, boolean dirs) {
        super(extensions, dirs);
        this.fileName = fileName;
        this.matchContains = matchContains;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean matchFileName = false;
        boolean result        = super.accept(dir, filename);
        if (result) {
            if (matchContains) {
                if (filename.indexOf(fileName) >= 0) {
                    return true;
                }

            } else {
                // With fileName "abc", "abc.txt" matches and "abcd.txt" does not; index must be
                // above 0, so a name whose only dot comes first, such as ".txt", never matches.
                int index = filename.lastIndexOf(".");
                if (index > 0) {
                    matchFileName = ((String) filename.subSequence(0, index)).equals(fileName);
                    if (matchFileName) {
                        return true;
                    }
                }
            }
        }
        return matchFileName;
    }
}
