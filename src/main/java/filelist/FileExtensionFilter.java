/*
 * Decides which entries of a directory listing to keep, using a set of upper-case extensions and a
 * flag for folders. It also holds the shared extension lists and lazily built maps from font and
 * audio extensions to integer codes. Callers pass one of the static arrays, or their own, to the
 * constructor and hand the filter to a java.io listing call, which invokes accept once per name.
 */
package filelist;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class FileExtensionFilter implements FilenameFilter {

    /**
     * Holds extensions without the dot; the lookup upper-cases the candidate, so lower-case
     * entries here never match.
     */
    public HashSet<String> extensions;
    public boolean acceptDirectories = false;
    /**
     * Set by accept for the name it checked last, together with currentFile; both are overwritten
     * on every call.
     */
    public boolean hidden;

    public File currentFile;

    public final static String[] bookExtensions = new String[]{"EBK",
            "TXT", "EPUB", "CHM", "UMD", "PDF", "OPUB"};

    public final static String[] documentExtensions = new String[]{"EBK2",
            "EBK3", "TXT", "EPUB", "CHM", "UMD", "PDF", "OPUB", "DOC", "DOCX",
            "WPS", "XLS", "XLSX", "ET", "PPT", "PPTX", "DPS", "MOBI", "ZYEPUB", "HWN"};

    public final static String[] imageExtensions = new String[]{"JPG", "JPEG", "PNG", "BMP"};

    /**
     * Builds the map on the first call and returns that same instance afterwards, so a caller that
     * changes it changes it for all callers.
     */
    public static HashMap<String, Integer> fontTypes() {
        if (fontTypeMap == null) {
            fontTypeMap = new HashMap<String, Integer>();
            fontTypeMap.put("OTF", 200);
            fontTypeMap.put("TTF", 201);
            fontTypeMap.put("TTC", 202);
        }
        return fontTypeMap;
    }

    public static HashMap<String, Integer> audioTypes() {
        if (audioTypeMap == null) {
            audioTypeMap = new HashMap<String, Integer>();
            audioTypeMap.put("MP3", 100);
            audioTypeMap.put("M4A", 101);
            audioTypeMap.put("WAV", 102);
            audioTypeMap.put("AAC", 103);
            audioTypeMap.put("FLAC", 104);
            audioTypeMap.put("MP2", 105);
            audioTypeMap.put("ARM", 106);
            audioTypeMap.put("AWB", 107);
            audioTypeMap.put("WMA", 108);
            audioTypeMap.put("OGG", 109);
            audioTypeMap.put("MKA", 110);

            audioTypeMap.put("MID", 111);
            audioTypeMap.put("SMF", 112);
            audioTypeMap.put("IMY", 113);

            audioTypeMap.put("AC3", 114);
            audioTypeMap.put("AIFF", 115);
            audioTypeMap.put("RA", 116);
        }
        return audioTypeMap;
    }

    public static HashMap<String, Integer> audioTypeMap;

    public static HashMap<String, Integer> fontTypeMap;

    /**
     * A null array leaves the set empty, so only directories can pass, and only when dirs is true.
     */
    public FileExtensionFilter(String[] extensions, boolean dirs) {
        this.extensions = new HashSet<String>();
        this.acceptDirectories = dirs;
        if (extensions != null) {
            this.extensions.addAll(Arrays.asList(extensions));
        }
    }

    public boolean isAllowedExtension(String extension) {
        return extensions.contains(extension.toUpperCase());
    }

    @Override
    public boolean accept(File dir, String filename) {

        // Each entry is probed on disk, so a directory named like a book, such as "notes.txt", is
        // judged by acceptDirectories and not by its extension.
        currentFile = new File(dir + File.separator + filename);
        hidden = currentFile.isHidden();
        if (currentFile.isDirectory()) {
            return acceptDirectories;
        } else {
            // The extension is the text after the last dot: "a.b.epub" yields "epub", which is
            // upper-cased to "EPUB" and found in bookExtensions; a name without a dot is rejected.
            int lastDot = filename.lastIndexOf('.');
            if (lastDot != -1) {
                String extension = (String) filename.subSequence(
                        lastDot + 1, filename.length());
                return isAllowedExtension(extension);
            }
        }
        return false;
    }

}
