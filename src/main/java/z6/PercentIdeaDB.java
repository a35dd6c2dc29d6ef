/*
 * An SQLite store for notes tied to a reading position, kept in one table of version 1.
 * uniquecheck is unique, so inserting a bean with an existing key replaces the old row. Reads go
 * through one private query that maps every column back into a PercentIdeaBean and sorts by
 * percent ascending. Writes and reads share the helper's lock.
 */
package z6;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

public class PercentIdeaDB extends SQLiteOpenHelper {

    private static final String TABLE = "percentidea";
    private static volatile PercentIdeaDB sInstance;

    public static PercentIdeaDB getInstance() {
        if (sInstance == null) {
            synchronized (PercentIdeaDB.class) {
                if (sInstance == null) {
                    sInstance = new PercentIdeaDB();
                }
            }
        }
        return sInstance;
    }

    private PercentIdeaDB() {
        super(APP.getAppContext(), "percentidea.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (id integer primary key autoincrement, bookid integer, "
                + "chapterid integer, chaptername text, percent real, positions text, positione text, summary text, "
                + "remark text, notetype integer, style integer, uniquecheck text unique)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized long insert(PercentIdeaBean bean) {
        ContentValues values = new ContentValues();
        values.put("bookid", bean.bookId);
        values.put("chapterid", bean.chapterId);
        values.put("chaptername", bean.chapterName);
        values.put("percent", bean.percent);
        values.put("positions", bean.positionS);
        values.put("positione", bean.positionE);
        values.put("summary", bean.summary);
        values.put("remark", bean.remark);
        values.put("notetype", bean.noteType);
        values.put("style", bean.style);
        values.put("uniquecheck", bean.unique);
        // With REPLACE, a row with a clashing uniquecheck is deleted and a new row is inserted, so
        // the stored id changes. On failure insertWithOnConflict returns -1, and that value is
        // written into bean.id too.
        bean.id = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return bean.id;
    }

    public PercentIdeaBean query(String unique) {
        ArrayList<PercentIdeaBean> list = query("uniquecheck = ?", new String[]{unique});
        // Because uniquecheck is unique, at most one row can match. Null is returned when none
        // does.
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<PercentIdeaBean> queryChapter(long bookId, int chapterId) {
        // The ids are bound as strings. The integer column affinity converts "12" so that it
        // matches the stored 12.
        return query("bookid = ? and chapterid = ?", new String[]{String.valueOf(bookId), String.valueOf(chapterId)});
    }

    private synchronized ArrayList<PercentIdeaBean> query(String where, String[] args) {
        ArrayList<PercentIdeaBean> list = new ArrayList<>();
        // A null column list selects every column, and the cursor is closed in finally even if a
        // read throws.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "percent");
        try {
            while (c.moveToNext()) {
                PercentIdeaBean bean = new PercentIdeaBean();
                bean.id = c.getLong(c.getColumnIndex("id"));
                bean.bookId = c.getLong(c.getColumnIndex("bookid"));
                bean.chapterId = c.getInt(c.getColumnIndex("chapterid"));
                bean.chapterName = c.getString(c.getColumnIndex("chaptername"));
                bean.percent = c.getFloat(c.getColumnIndex("percent"));
                bean.positionS = c.getString(c.getColumnIndex("positions"));
                bean.positionE = c.getString(c.getColumnIndex("positione"));
                bean.summary = c.getString(c.getColumnIndex("summary"));
                bean.remark = c.getString(c.getColumnIndex("remark"));
                bean.noteType = c.getInt(c.getColumnIndex("notetype"));
                bean.style = c.getLong(c.getColumnIndex("style"));
                bean.unique = c.getString(c.getColumnIndex("uniquecheck"));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
