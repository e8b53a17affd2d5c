package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obj.CApplication;

/**
 * 数据库操作
 *
 * @descrip
 *		Works on the application's database file, clibrary.db in the app's databases directory,
 *		opened through DatabasePathContext (which creates the directory and file first).
 *		Tasks run synchronously on the calling thread.
 */
public class SqliteHandler {

	private static final String DATABASE_NAME = "clibrary.db";

	public interface SqliteTask {
		void execute(SqliteHandler sqliteHandler);
	}

	private final SQLiteDatabase database;
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	public SqliteHandler() {
		Context context = CApplication.context;
		String directory = context.getDatabasePath(DATABASE_NAME).getParent();
		database = new DatabasePathContext(context, directory)
				.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	public static void run(SqliteTask task) {
		run(null, task);
	}

	/**
	 * Runs the task on handler, or, when it is null, on a new handler that is closed afterwards.
	 */
	public static void run(SqliteHandler handler, SqliteTask task) {
		// A handler passed in stays open; the caller closes it.
		SqliteHandler sqliteHandler = handler == null ? new SqliteHandler() : handler;
		try {
			task.execute(sqliteHandler);
		} finally {
			if (handler == null)
				sqliteHandler.close();
		}
	}

	/**
	 * @return the rows, open until this handler closes; null when the SQL fails (e.g. no such table)
	 */
	public Cursor select(String sql) {
		try {
			Cursor cursor = database.rawQuery(sql, null);
			// Kept so that close can close it; callers need not close it themselves.
			cursors.add(cursor);
			return cursor;
		} catch (SQLException e) {
			return null;
		}
	}

	public boolean exsitTable(String tableName) {
		// The table name is bound as an argument, not joined into the SQL.
		return DatabaseUtils.longForQuery(database,
				"select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[]{tableName}) > 0;
	}

	/**
	 * Creates the table with an "_id" row id column before the given column definitions.
	 */
	public boolean createTable(String tableName, String[] columns) {
		List<String> items = new ArrayList<String>();
		items.add("_id INTEGER PRIMARY KEY AUTOINCREMENT");
		items.addAll(Arrays.asList(columns));
		// For example, "user" with {"name TEXT"} gives "create table user (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, name TEXT)".
		return execSQL("create table " + tableName + " (" + TextUtils.join(", ", items) + ")");
	}

	public List<String> getColumnsName(String tableName) {
		// limit 0 fetches no rows but still gives the column names.
		Cursor cursor = database.rawQuery("select * from " + tableName + " limit 0", null);
		try {
			return Arrays.asList(cursor.getColumnNames());
		} finally {
			cursor.close();
		}
	}

	public boolean addColumn(String tableName, String column, String type, String defaultVal) {
		// type is joined straight after the column name, so it needs its own leading space, as the
		// SqlTypes forms have: "age" + " INTEGER " gives "age INTEGER ". defaultVal goes in as
		// written, so text values need their own quotes.
		return execSQL("alter table " + tableName + " add column " + column + type
				+ (TextUtils.isEmpty(defaultVal) ? "" : " DEFAULT " + defaultVal));
	}

	/**
	 * @return the new row id, -1 on failure
	 */
	public long insertOutID(String tableName, ContentValues values) {
		return database.insert(tableName, null, values);
	}

	/**
	 * @return true when a row was changed
	 */
	public boolean update(String tableName, ContentValues values, String whereClause) {
		// A null whereClause changes every row.
		return database.update(tableName, values, whereClause, null) > 0;
	}

	/**
	 * @return true when a row was deleted
	 */
	public boolean delete(String tableName, String whereClause) {
		try {
			// A null whereClause deletes every row.
			return database.delete(tableName, whereClause, null) > 0;
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean dropTable(String tableName) {
		return execSQL("drop table " + tableName);
	}

	/**
	 * Closes the cursors select returned, then the database.
	 */
	public void close() {
		// The cursors are closed before the database they read from.
		for (Cursor cursor : cursors)
			cursor.close();
		if (database.isOpen())
			database.close();
	}

	private boolean execSQL(String sql) {
		try {
			database.execSQL(sql);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
