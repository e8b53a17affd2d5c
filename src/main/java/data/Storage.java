/*
 * Persists JSON strings by id in a SQLite table mapped from this entity's annotated fields, for
 * ObjectCache to save, load and delete. Each method builds an id='...' where clause and hands it
 * to the entity's mapping or to SqliteManager.
 */
package data;

import android.text.TextUtils;

import annotations.DatabaseAnnotation;

import obj.CBaseEntity;

import sqlite.SqliteManager;

/**
 * 本地离线存储实体
 **/
public class Storage extends CBaseEntity {
    @DatabaseAnnotation.IDatabaseAnnotation(type = " VARCHAR(1) ")
    public String id;
    @DatabaseAnnotation.IDatabaseAnnotation(type = " TEXT ")
    public String data;

    /**
     * 存储某个对象属性
     *
     * @param id  对象ID
     * @param data json 字符串
     * @return true 存储成功
     */
    public static boolean saveStorage(String id, String data) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(data)) return false;
        Storage storage = new Storage();
        storage.id = id;
        storage.data = data;
        // Single quotes are doubled inside the SQL literal, so an id of a'b gives id='a''b'.
        String where = String.format("id='%s'", storage.id.replace("'", "''"));
        return storage.getSqliteMapping().saveOrUpdate(where);
    }

    /**
     * 加载某个缓存的json串
     *
     * @param id  缓存id
     * @return 存储的json串
     */
    public static Storage loadStorage(String id) {
        if (TextUtils.isEmpty(id)) return null;
        Storage storage = new Storage();
        storage.id = id;
        String where = String.format("id='%s'", storage.id.replace("'", "''"));
        // load fills this instance's fields; the instance is returned only when load reports
        // success.
        boolean success = storage.getSqliteMapping().load(where, null);
        return success ? storage : null;
    }

    public static boolean deleteStorage(String id) {
        if (TextUtils.isEmpty(id)) return false;
        return SqliteManager.getInstance().delete(Storage.class, String.format("id='%s'", id.replace("'", "''")));
    }

    /**
     * 清除所有存储
     */
    public static boolean clear() {
        // Drops the whole table instead of deleting its rows.
        return SqliteManager.getInstance().dropTable(Storage.class);
    }
}
