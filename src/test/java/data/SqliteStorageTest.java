/*
 * Exercises the reflective SQLite layer and the key-value Storage on a Robolectric database.
 * Note's annotated fields become columns, and each test writes through getSqliteMapping or
 * SqliteManager and reads back by another path to show the rows reached the table. Further tests
 * cover a table created by hand with fewer columns, a quote inside a Storage key and
 * SearchHistoryEntity's per-tag order.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import annotations.DatabaseAnnotation.IDatabaseAnnotation;

import java.util.Date;
import java.util.List;

import com.galrolor.baselibrary.entity.SearchHistoryEntity;

import obj.CBaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sqlite.SqliteHandler;
import sqlite.SqliteManager;

import utils.DateUtil;

/**
 * The SQLite mapping (SqliteEntity, SqliteManager) on an entity of the test's, and Storage on it.
 * The entity lives outside package sqlite: SQLite reserves table names that start with "sqlite_".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = obj.CApplication.class)
public class SqliteStorageTest {

    public static class Note extends CBaseEntity {
        /**
         * maxLength 20 matches the VARCHAR(20) column the column-growth test builds by hand.
         */
        @IDatabaseAnnotation(maxLength = 20, type = " VARCHAR(%s) ")
        public String title;
        @IDatabaseAnnotation(type = " DATE ")
        public Date created;
        @IDatabaseAnnotation(type = " INTEGER ", defValue = "0")
        public int count;
    }

    /**
     * One fixed time with seconds, so equality shows a Date round-trips through the DATE column
     * with its time of day.
     */
    private static final Date CREATED = DateUtil.parseFlexible("2024-01-05 08:30:15");

    private static Note note(String title, int count) {
        Note note = new Note();
        note.title = title;
        note.created = CREATED;
        note.count = count;
        return note;
    }

    @Test
    public void anEntityIsInsertedLoadedUpdatedAndDeleted() {
        Note note = note("a", 2);
        // insert gives the mapping a row id, which the loaded copy must match below.
        assertTrue(note.getSqliteMapping().insert());

        Note loaded = new Note();
        // load fills a fresh Note from the row the where clause matches and returns false when
        // none does, as the last assertion shows.
        assertTrue(loaded.getSqliteMapping().load("title='a'", null));
        assertEquals(CREATED, loaded.created);
        assertEquals(2, loaded.count);
        assertEquals(note.getSqliteMapping().getRowId(), loaded.getSqliteMapping().getRowId());

        loaded.count = 3;
        // A where that matches makes saveOrUpdate update that row instead of inserting, so exactly
        // one row has count=3.
        assertTrue(loaded.getSqliteMapping().saveOrUpdate("title='a'"));
        List<Note> notes = SqliteManager.getInstance().query(Note.class, "count=3", null);
        assertEquals(1, notes.size());
        assertEquals(CREATED, notes.get(0).created);

        assertTrue(SqliteManager.getInstance().delete(Note.class, "title='a'"));
        assertFalse(new Note().getSqliteMapping().load("title='a'", null));
    }

    @Test
    public void aTableThatGainsColumnsKeepsItsRowsAndTakesNewOnes() {
        // Builds the table by hand with only a title column and one row, before any mapping call
        // can create it with all of Note's columns.
        final String table = SqliteManager.getTableName(Note.class);
        SqliteHandler.run(handler -> {
            assertTrue(handler.createTable(table, new String[]{"title VARCHAR(20)"}));
            ContentValues values = new ContentValues();
            values.put("title", "old");
            handler.insertOutID(table, values);
        });

        // The first mapping save on the older table must add created and count and keep the old
        // row.
        assertTrue(note("new", 5).getSqliteMapping().saveOrUpdate("title='new'"));

        // Ordering by _id puts the hand-inserted row first; its added created column stays null.
        List<Note> notes = SqliteManager.getInstance().query(Note.class, null, "_id");
        assertEquals(2, notes.size());
        assertEquals("old", notes.get(0).title);
        assertNull(notes.get(0).created);
        assertEquals(CREATED, notes.get(1).created);
        assertEquals(5, notes.get(1).count);
    }

    @Test
    public void storageSavesLoadsAndDeletesByKey() {
        // The key holds a single quote, which must not break the SQL; saving the same key twice
        // replaces the data instead of adding a row.
        assertTrue(Storage.saveStorage("k'1", "{\"a\":1}"));
        assertTrue(Storage.saveStorage("k'1", "{\"a\":2}"));
        assertEquals("{\"a\":2}", Storage.loadStorage("k'1").data);

        assertTrue(Storage.deleteStorage("k'1"));
        assertNull(Storage.loadStorage("k'1"));
    }

    @Test
    public void searchTextsAreSavedUnderTheirTagAndReadBackNewestFirst() {
        String[][] searches = {{"bank", "工商", "1000"}, {"shop", "水果", "2000"}, {"bank", "招商", "3000"}};
        for (String[] search : searches) {
            SearchHistoryEntity entity = new SearchHistoryEntity();
            entity.tag = search[0];
            entity.text = search[1];
            entity.create_time = Long.parseLong(search[2]);
            assertTrue(entity.getSqliteMapping().insert());
        }
        // Only rows tagged bank come back, newest create_time first, so 3000 comes before 1000 and
        // the shop row is left out.
        List<SearchHistoryEntity> history = SearchHistoryEntity.getHistory("bank");
        assertEquals(2, history.size());
        assertEquals("招商", history.get(0).getText());
        assertEquals("工商", history.get(1).getText());
    }
}
