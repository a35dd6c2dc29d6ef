/*
 * Describes a file item by its two paths, its book type and its format checks.
 */
package j4;

public interface FileItemBase {

    String getAbsolutePath();

    String getFullPath();

    String getBookType();

    boolean isCHM();

    boolean isHTML();

    boolean isHWN();

    boolean isOffice();

    boolean isPDF();
}
