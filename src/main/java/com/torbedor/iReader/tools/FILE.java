/*
 * Static file helpers: existence checks, directory creation, single and recursive delete, copy,
 * rename, path splitting and whole-file UTF-8 read and write. Most failures show up as a return
 * value of false, null or -1, and are logged through LOG instead of thrown. The stream helpers
 * close their streams through close.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.PATH;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FILE {

    public static boolean isExist(String path) {
        // A null or empty path returns false without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isDirExist(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if the directory already exists or gets created; false when mkdirs fails, including
        // when a regular file sits at the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // A missing file returns false as well as a failed delete.
        return file.exists() && file.delete();
    }

    public static void deleteFileSafe(String path) {
        try {
            delete(path);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void deleteDirectorySafe(File dir) {
        try {
            deleteTree(dir);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file, which then goes straight to
     * its own delete.
     */
    private static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public static void clearChapCache(long bookId) {
        // The folder path is getChapDir() with the book id appended directly; no separator is
        // added here.
        deleteDirectorySafe(new File(PATH.getChapDir() + bookId));
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Copies in 8 KB chunks and returns the number of bytes written, or -1 on any exception. The
     * finally block closes in and out in every case, including success.
     */
    public static long copy(InputStream in, String dst) {
        FileOutputStream out = null;
        try {
            File file = new File(dst);
            // Missing parent directories are created first; if that fails, opening the stream
            // throws and the method returns -1.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long size = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                size += len;
            }
            return size;
        } catch (Exception e) {
            LOG.e(e);
            return -1;
        } finally {
            close(in);
            close(out);
        }
    }

    public static long copy(String src, String dst) {
        try {
            // A missing source throws FileNotFoundException, an IOException, and gives -1;
            // otherwise copy closes the stream.
            return copy(new FileInputStream(src), dst);
        } catch (IOException e) {
            LOG.e(e);
            return -1;
        }
    }

    public static boolean rename(String src, String dst) {
        File to = new File(dst);
        // An existing target is deleted first, so renameTo gets a free destination.
        if (to.exists()) {
            to.delete();
        }
        return new File(src).renameTo(to);
    }

    public static String getPath(String filePath) {
        if (filePath == null) {
            return "";
        }
        int index = filePath.lastIndexOf('/');
        // Keeps the trailing slash: "/a/b.txt" gives "/a/", and a path with no slash gives "".
        return index < 0 ? "" : filePath.substring(0, index + 1);
    }

    public static String getExt(String filePath) {
        if (filePath == null) {
            return "";
        }
        // With no slash, lastIndexOf gives -1 and +1 makes 0, so the whole string is the name.
        // Only the name is searched for a dot: "/a/b.tar.gz" gives "gz" and "/a.d/b" gives "".
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getNameNoPostfix(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // "/a/b.tar.gz" gives "b.tar"; a name without a dot comes back whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Reads until end of stream; closing the stream is left to the caller.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static byte[] readBytes(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return readAll(in);
        } catch (IOException e) {
            // Read errors give null, which read() passes on as null.
            return null;
        } finally {
            close(in);
        }
    }

    public static String read(String path) {
        if (!isExist(path)) {
            return null;
        }
        byte[] data = readBytes(path);
        // Bytes are decoded as UTF-8 no matter how the file was written.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readPathContent(String path) {
        return read(path);
    }

    public static boolean writeFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            // FileOutputStream truncates an existing file, so the data replaces its whole content.
            out.write(data);
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writePathContent(String path, String content) {
        // Null content writes an empty file rather than failing.
        return writeFile(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8), path);
    }
}
