/*
 * Fields parsed from a note file's JSON header; version -1 marks a file with no usable header.
 */
package notebook;

public class HwnNoteInfo {
    public int code;
    public int type;
    public int version;
    public String title;
    public String description;
    public String detail;
}
