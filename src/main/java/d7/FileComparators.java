package d7;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.util.Comparator;

public class FileComparators {

    public static Comparator<FileItem> getComparator(final int sortType, final boolean reverse) {
        return new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                boolean dirA = a.isDirectory() || a.mIsRoot;
                boolean dirB = b.isDirectory() || b.mIsRoot;
                if (dirA != dirB) {
                    return dirA ? -1 : 1;
                }
                int result;
                switch (sortType) {
                    case 1:
                        result = Long.compare(modified(a), modified(b));
                        break;
                    case 3:
                        result = Long.compare(a.mFileSize, b.mFileSize);
                        break;
                    default:
                        result = name(a).compareToIgnoreCase(name(b));
                        break;
                }
                return reverse ? -result : result;
            }
        };
    }

    private static long modified(FileItem item) {
        return item.mFile == null ? 0 : item.mFile.lastModified();
    }

    private static String name(FileItem item) {
        return item.mFileName == null ? "" : SearchLocalBookUtil.getPinYin(item.mFileName);
    }
}
