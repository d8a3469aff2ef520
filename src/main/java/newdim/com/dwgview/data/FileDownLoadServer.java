/*
 * Keeps download records in one SQLite table in download.db. insert adds one row per
 * FileDownLoadInfo, getFileDownLoadList reads every row back into new FileDownLoadInfo objects in
 * id order, and deleteTableData clears the table. The helper creates the table when the database
 * file is first made and opens the database on each call.
 */
package newdim.com.dwgview.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库
 */
public class FileDownLoadServer extends SQLiteOpenHelper {
    private static final String TABLE = "file_download";

    public FileDownLoadServer(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number would leave an existing
        // table unchanged.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, appId TEXT, cfgName TEXT,"
                + " productId INTEGER, productName TEXT, imgUrl TEXT, dateStr TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(FileDownLoadInfo info) {
        ContentValues values = new ContentValues();
        values.put("appId", info.appId);
        values.put("cfgName", info.cfgName);
        values.put("productId", info.productId);
        values.put("productName", info.productName);
        values.put("imgUrl", info.imgUrl);
        values.put("dateStr", info.dateStr);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public List<FileDownLoadInfo> getFileDownLoadList() {
        List<FileDownLoadInfo> list = new ArrayList<>();
        // Ordering by the autoincrement id returns rows in insertion order; the id itself is not
        // copied into the result.
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // instead of reading index -1.
                list.add(new FileDownLoadInfo(c.getString(c.getColumnIndexOrThrow("appId")),
                        c.getString(c.getColumnIndexOrThrow("cfgName")),
                        c.getInt(c.getColumnIndexOrThrow("productId")),
                        c.getString(c.getColumnIndexOrThrow("productName")),
                        c.getString(c.getColumnIndexOrThrow("imgUrl")),
                        c.getString(c.getColumnIndexOrThrow("dateStr"))));
            }
        }
        return list;
    }

    public void deleteTableData() {
        // Removes every row; with AUTOINCREMENT, SQLite keeps counting from the highest id ever
        // used, so new rows do not reuse old ids.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
