package com.github.lorsavan.db;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库结构更新监听: DBHelper.onUpgrade hands each version step to it
 */
public interface OnUpdateDbListener {

    /**
     * Runs the schema change from oldVersion to newVersion on db.
     */
    void update(Database db, int oldVersion, int newVersion);
}
