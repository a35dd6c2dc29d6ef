/*
 * Stores reading history in one SQLite table, keyed per user and per record unique id. addRecord
 * writes or replaces a row for the signed-in account. Every read goes through query, which returns
 * rows newest first and numbers them. queryByType and queryBooks take the user as an argument,
 * while addRecord, queryModel and deleteModel use the signed-in account's name.
 */
package readhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "readhistory.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "read_history";

    /**
     * Volatile, so the double-checked lock in getInstance hands a fully built helper to other
     * threads.
     */
    private static volatile ReadHistoryDatabase sInstance;

    private ReadHistoryDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static ReadHistoryDatabase getInstance() {
        if (sInstance == null) {
            synchronized (ReadHistoryDatabase.class) {
                if (sInstance == null) {
                    sInstance = new ReadHistoryDatabase(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on (user, unique_id) lets each user keep one row per unique id, and
        // addRecord relies on it to overwrite rows.
        db.execSQL("create table " + TABLE + " (unique_id text, user text, book_id text, book_name text, "
                + "book_path text, type integer, chap_index integer, chap_name text, total_chapters integer, "
                + "read_position text, read_percent text, tag text, timestamp integer, "
                + "primary key (user, unique_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A missing user name becomes the empty string, so signed-out records all share one user
     * value, and explicit-user queries must pass that same value to find them.
     */
    private static String user() {
        String user = Account.getInstance().getUserName();
        return user == null ? "" : user;
    }

    public void addRecord(ReadHistoryModel model) {
        // A record without a book id is dropped without any error.
        if (model == null || model.bookId == null) {
            return;
        }
        // A zero timestamp is filled with the current time, and this also changes the caller's
        // model.
        if (model.timestamp == 0) {
            model.timestamp = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("unique_id", model.makeUniqueId());
        values.put("user", user());
        values.put("book_id", model.bookId);
        values.put("book_name", model.bookName);
        values.put("book_path", model.bookPath);
        values.put("type", model.type);
        values.put("chap_index", model.chapIndex);
        values.put("chap_name", model.chapName);
        values.put("total_chapters", model.mTotalChapterCount);
        values.put("read_position", model.readposition);
        values.put("read_percent", model.readPercent);
        values.put("tag", model.tag);
        values.put("timestamp", model.timestamp);
        // CONFLICT_REPLACE removes any row with the same user and unique id and inserts this one,
        // so adding a book again updates its position and timestamp.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Both bounds are inclusive, so minType 1 and maxType 3 match types 1, 2 and 3; the limit of 0
     * returns every match.
     */
    public List<ReadHistoryModel> queryByType(String user, int minType, int maxType) {
        return query("user = ? and type >= ? and type <= ?",
                new String[]{user == null ? "" : user, String.valueOf(minType), String.valueOf(maxType)}, 0);
    }

    public List<ReadHistoryModel> queryBooks(String user, int limit, boolean listen) {
        // When listen is true, only TYPE_TING and TYPE_ALBUM rows are kept; when false, every
        // other type is kept.
        String typeClause = listen ? "type in (?, ?)" : "type not in (?, ?)";
        return query("user = ? and " + typeClause,
                new String[]{user == null ? "" : user, String.valueOf(ReadHistoryModel.TYPE_TING),
                        String.valueOf(ReadHistoryModel.TYPE_ALBUM)}, limit);
    }

    /**
     * Returns the most recent row for this book under the current account, or null if there is
     * none.
     */
    public ReadHistoryModel queryModel(String bookId) {
        List<ReadHistoryModel> models = query("user = ? and book_id = ?", new String[]{user(), bookId}, 1);
        return models.isEmpty() ? null : models.get(0);
    }

    public boolean deleteModel(String uniqueId) {
        // True when at least one row matched the current user and that unique id.
        return getWritableDatabase().delete(TABLE, "user = ? and unique_id = ?", new String[]{user(), uniqueId}) > 0;
    }

    private List<ReadHistoryModel> query(String where, String[] args, int limit) {
        List<ReadHistoryModel> models = new ArrayList<>();
        // Sorted newest first; a limit of 0 or less passes null, which means no LIMIT clause.
        Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null, "timestamp desc",
                limit > 0 ? String.valueOf(limit) : null);
        try {
            // getColumnIndexOrThrow throws if a column is missing, instead of reading index -1.
            while (cursor.moveToNext()) {
                ReadHistoryModel model = new ReadHistoryModel();
                model.bookId = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
                model.bookName = cursor.getString(cursor.getColumnIndexOrThrow("book_name"));
                model.bookPath = cursor.getString(cursor.getColumnIndexOrThrow("book_path"));
                model.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                model.chapIndex = cursor.getInt(cursor.getColumnIndexOrThrow("chap_index"));
                model.chapName = cursor.getString(cursor.getColumnIndexOrThrow("chap_name"));
                model.mTotalChapterCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_chapters"));
                model.readposition = cursor.getString(cursor.getColumnIndexOrThrow("read_position"));
                model.readPercent = cursor.getString(cursor.getColumnIndexOrThrow("read_percent"));
                model.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                model.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                // position holds the row's index in this result as text, so the newest row gets
                // "0".
                model.position = String.valueOf(models.size());
                models.add(model);
            }
        } finally {
            // Closed in finally so that a read failure still releases the cursor.
            cursor.close();
        }
        return models;
    }
}
