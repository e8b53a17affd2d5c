/*
 * Stores search history rows in SQLite, each with a tag, text and creation time, and reads back
 * the rows of one tag, newest first.
 */
package com.galrolor.baselibrary.entity;

import annotations.DatabaseAnnotation;

import java.util.List;

import obj.CBaseEntity;

import sqlite.SqliteManager;

/**
 * 搜索历史记录实体
 */
public class SearchHistoryEntity extends CBaseEntity {

    @DatabaseAnnotation.IDatabaseAnnotation(maxLength = 50, type = " VARCHAR(%s) ")
    public String tag;

    @DatabaseAnnotation.IDatabaseAnnotation(maxLength = 255, type = " VARCHAR(%s) ")
    public String text;

    @DatabaseAnnotation.IDatabaseAnnotation(maxLength = 13, type = " DATE ")
    public long create_time = 0l;

    // 根据监听者获取搜索过的历史
    public static List<SearchHistoryEntity> getHistory(String monitor) {
        SqliteManager sqlite = SqliteManager.getInstance();

        // 转义单引号，避免拼接进查询条件时被注入
        String where = String.format("tag='%s'", monitor == null ? null : monitor.replace("'", "''"));

        // With the quote doubled above, it's becomes tag='it''s'; a null monitor formats as
        // tag='null' rather than matching empty tags.
        return sqlite.query(SearchHistoryEntity.class, where,
                "create_time desc");
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }
}
