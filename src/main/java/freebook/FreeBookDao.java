/*
 * Maps FreeBookDbBean records to and from a freebook table keyed by bookId, through the AbsDAO
 * base, using DBAdapter's singleton as the database. getTableColumn declares five integer columns,
 * getContentValue turns a bean into a row, and getBean reads a cursor row back into a bean.
 * queryByBookId, update and delete find rows by bookId with a bound parameter. The single instance
 * lives in SingletonHolder and is created when getInstance first touches that class.
 */
package freebook;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;
import com.torbedor.iReader.idea.db.AbsDAO;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public class FreeBookDao extends AbsDAO<FreeBookDbBean> {

    public static final String TABLE_NAME = "freebook";

    public static final String COLUMN_BOOK_ID = "bookId";
    public static final String COLUMN_ASSET = "asset";
    public static final String COLUMN_BOOK_MODE = "bookMode";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TIME_FREE = "timefree";


    public static FreeBookDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public FreeBookDbBean getBean(Cursor cursor) {
        // Any exception while reading the columns is logged and makes this return null, so callers
        // must handle a null bean.
        try {
            FreeBookDbBean bean = new FreeBookDbBean();

            bean.bookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
            bean.isAsset = cursor.getInt(cursor.getColumnIndex(COLUMN_ASSET));
            bean.isFreeBook = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_MODE));
            // time is the only column read as a long; the other four are read as ints.
            bean.time = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
            bean.isTimeFree = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_FREE));

            return bean;
        } catch (Exception e) {
            LOG.e(e);
        }
        return null;
    }

    @Override
    public ContentValues getContentValue(FreeBookDbBean bean) {
        ContentValues value = new ContentValues();
        value.put(COLUMN_BOOK_ID, bean.bookId);
        value.put(COLUMN_ASSET, bean.isAsset);
        value.put(COLUMN_BOOK_MODE, bean.isFreeBook);
        value.put(COLUMN_TIME, bean.time);
        value.put(COLUMN_TIME_FREE, bean.isTimeFree);
        return value;
    }

    @Override
    public AbsDBAdapter getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ArrayList<DBAdapter.Field> getTableColumn() {
        ArrayList<DBAdapter.Field> columns = new ArrayList<>();
        columns.add(new DBAdapter.Field(COLUMN_BOOK_ID, "integer"));
        columns.add(new DBAdapter.Field(COLUMN_ASSET, "integer"));
        columns.add(new DBAdapter.Field(COLUMN_BOOK_MODE, "integer"));
        // SQLite stores integer-affinity values in up to 64 bits, so the long written for time
        // comes back whole through getLong.
        columns.add(new DBAdapter.Field(COLUMN_TIME, "integer"));
        columns.add(new DBAdapter.Field(COLUMN_TIME_FREE, "integer"));
        return columns;
    }

    @Override
    public long delete(FreeBookDbBean bean) {
        // Writes the bean's current values over each row whose bookId matches. It returns the
        // count from the adapter's update, or 0 when bean is null or the write throws.
        long result = 0l;
        if (bean == null) {
            return result;
        }
        try {
            ContentValues value = getContentValue(bean);
            result = getDataBase().update(getTableName(), value, COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bean.bookId)});
        } catch (Exception e) {
            LOG.e(e);
        }
        return result;
    }

    @Override
    public long update(FreeBookDbBean object) {
        // Returns the adapter's affected-row count, or 0 when object is null or the write throws.
        long result = 0l;
        if (object == null) {
            return result;
        }
        try {
            ContentValues value = getContentValue(object);
            result = getDataBase().update(getTableName(), value, COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(object.bookId)});
        } catch (Exception e) {
            LOG.e(e);
        }
        return result;
    }

    public FreeBookDbBean queryByBookId(int bookId) {
        FreeBookDbBean record = null;
        Cursor cursor = null;
        try {
            // Passing null for the columns selects every column, which getBean needs; only the
            // first matching row is read, and a miss leaves record null.
            cursor = getDataBase().query(getTableName(), null, COLUMN_BOOK_ID + "=?", new String[]{String.valueOf(bookId)}, null, null, null);
            if (cursor.moveToFirst()) {
                record = getBean(cursor);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            // The cursor is closed in finally, so a failure during the query or the read does not
            // leave it open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * The JVM initializes the holder class once, on first access, so getInstance needs no explicit
     * locking.
     */
    public static class SingletonHolder {
        public static FreeBookDao INSTANCE = new FreeBookDao();
    }


}
