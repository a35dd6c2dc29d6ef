package digest;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The MD5 digest of a file, in lower-case hex; "" when the file cannot be read.
 */
public class FileDigest {

    public String compute(String path) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
