/*
 * Base for cloud book entries: subclasses supply the name, id and file path, while selection and
 * on-shelf flags are public fields.
 */
package u5;

public abstract class CloudItem {
    public boolean mSelect;
    public boolean mIsInBookShelf;

    public abstract String getBookName();

    public abstract String getBookId();

    public abstract String getFilePath();
}
