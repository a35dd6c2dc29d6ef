/*
 * Computes a file's MD5 string through MD5.fileMD5 and returns an empty string on any error, such
 * as a missing file. The stream is handed to FILE.close in every case.
 */
package digest;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

import java.io.FileInputStream;
import java.io.InputStream;

public class FileDigest {

    public String compute(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return MD5.fileMD5(in);
        } catch (Exception e) {
            return "";
        } finally {
            FILE.close(in);
        }
    }
}
