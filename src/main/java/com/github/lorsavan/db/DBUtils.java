package com.github.lorsavan.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * 根据每个app的需求 封装了 数据库方法
 */
public class DBUtils {

    private static DBHelper dbHelper;
    private static DBUtils dbUtils;
    private static String DBName = "default";
    private static int version = 1;
    private static String path;
    private static Context context;

    /**
     * 初始化数据库信息 需要在application中执行
     * 这样 getInstance方法避免每次全局使用都需要传递参数
     * @param version  版本
     * @param context  context
     * @param name     数据库名称
     * @param path     create.sql 脚本文件的位置  eg: assets/db/fileName.sql 则path = db/fileName.sql
     */
    public synchronized static void init(int version, Context context, String name, String path) {
        DBUtils.version = version;
        DBUtils.context = context;
        DBName = name;
        DBUtils.path = path;
    }

    public synchronized static DBUtils getInstance() {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DBName, version, path);
        }
        if (dbUtils == null) {
            dbUtils = new DBUtils();
        }
        return dbUtils;
    }

    /**
     * 注意不要多次打开读写。避免资源消耗过大
     * @param isWrite true 可写 false 只读
     * @return Database
     */
    public Database getDateBase(boolean isWrite) {
        // Either call goes to the same helper, and neither one checks whether a connection is
        // already open.
        return isWrite ? dbHelper.getWritableDb() : dbHelper.getReadableDb();
    }

    public Database getDateBase() {
        return getDateBase(true);
    }

    public void setOnUpdateDbListener(OnUpdateDbListener dbOnUpdateListener) {
        // A listener set before the helper is created is dropped without any sign, so getInstance
        // must run first.
        if (dbHelper != null) {
            dbHelper.setDbListener(dbOnUpdateListener);
        }
    }
}
