package u5;

/**
 * One row of the cloud shelf (a book, an album, a reserved book or a notebook): whether it is
 * selected in edit mode and whether it stands on the shelf of this device.
 */
public abstract class CloudItem {
    public boolean mSelect;
    public boolean mIsInBookShelf;

    public abstract String getBookName();

    public abstract String getBookId();

    /** Where the item's file is kept on this device. */
    public abstract String getFilePath();
}
