/*
 * Opens the app database through greenDAO: the first creation runs a SQL script from assets to
 * build the schema, and a version change passes the old and new version numbers to an upgrade
 * listener when one is set.
 */
package com.github.lorsavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.greenrobot.greendao.DbUtils;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class DBHelper extends DatabaseOpenHelper {

    /**
     * Set only by the four-argument constructor; onCreate passes both to the script runner.
     */
    private Context context;
    private String path;
    private OnUpdateDbListener dbListener;

    public DBHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public DBHelper(Context context, String name, int version, String path) {
        super(context, name, version);
        this.context = context;
        this.path = path;
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        try {
            // Runs after super.onCreate so the script works on the database greenDAO has just
            // created; the path is relative to assets, e.g. db/fileName.sql.
            DbUtils.executeSqlScript(context, db, path);
        } catch (IOException e) {
            // A failed script read aborts the creation, so the database is not marked created
            // without its tables and the next open runs the script again.
            throw new RuntimeException(e);
        }
    }

    /**
     * 结构更新一定要写到OnUpdateDbListener里面去
     * 不要去更改该文件让其每次都强制重建数据库
     * 如果有结构改动的话请用数据库版本的形式
     * @link DBUtils#setOnUpdateDbListener(OnUpdateDbListener)
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Upgrades run when getWritableDb or getReadableDb opens the database, so the listener
        // must be set before then to see them.
        if (dbListener != null) {
            dbListener.update(db, oldVersion, newVersion);
        }
    }

    public void setDbListener(OnUpdateDbListener dbListener) {
        this.dbListener = dbListener;
    }
}
