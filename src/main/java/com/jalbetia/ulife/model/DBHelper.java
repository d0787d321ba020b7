/*
 * Opens the local SQLite database onethink_area, which holds one region table, and fills it once
 * from a tab-separated asset. onCreate only creates the table. Rows are loaded by createDataBase,
 * which callers must invoke after construction and which returns at once if the table already has
 * rows. All inserts run in one transaction, so a failed import leaves the table empty and the next
 * call tries again.
 */
package com.jalbetia.ulife.model;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it would call onUpgrade, which currently changes
     * nothing.
     */
    private final static int version = 1;// 版本号

    private final static String name = "onethink_area";

    private Context context;

    public DBHelper(Context context) {
        super(context, name, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // region_id is declared autoincrement, but createDataBase binds explicit ids read from the
        // file.
        db.execSQL("CREATE TABLE IF NOT EXISTS onethink_area (region_id integer primary key autoincrement,parent_id varchar(40), region_name varchar(40), region_type varchar(40), agency_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 地区表为空时，从 assets/area.txt 导入地区数据
     * 每行以 Tab 分隔：region_id, parent_id, region_name, region_type, agency_id
     */
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        // Any existing row counts as "already imported", so a partly edited table is never
        // reloaded.
        if (DatabaseUtils.queryNumEntries(db, "onethink_area") > 0) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("area.txt"), "UTF-8"));
        SQLiteStatement insert = db.compileStatement(
                "INSERT INTO onethink_area (region_id,parent_id,region_name,region_type,agency_id) VALUES (?,?,?,?,?)");
        db.beginTransaction();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Java's split drops trailing empty fields, so "10\t1\tName\t2\t" gives 4 fields
                // and agency_id is bound as NULL. Blank lines give one field and are skipped.
                String[] f = line.split("\t");
                if (f.length < 4) {
                    continue;
                }
                insert.clearBindings();
                // A non-numeric id throws NumberFormatException, which escapes the loop and rolls
                // back the whole import.
                insert.bindLong(1, Long.parseLong(f[0].trim()));
                insert.bindString(2, f[1].trim());
                insert.bindString(3, f[2].trim());
                insert.bindString(4, f[3].trim());
                if (f.length > 4 && f[4].trim().length() > 0) {
                    insert.bindLong(5, Long.parseLong(f[4].trim()));
                } else {
                    insert.bindNull(5);
                }
                insert.executeInsert();
            }
            // Marked successful only after every line has been inserted.
            db.setTransactionSuccessful();
        } finally {
            // Ending the transaction commits or rolls back; closing the statement and reader also
            // happens on failure.
            db.endTransaction();
            insert.close();
            reader.close();
        }
    }
}
