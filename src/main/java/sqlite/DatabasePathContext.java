/*
 * Opens SQLite databases under a directory chosen by the caller instead of the wrapped context's
 * default location, while every other Context call goes to the wrapped context. Both
 * openOrCreateDatabase overrides pass the name to resolveDatabasePath, which joins it under the
 * stored directory and, when the file is missing, asks CFile to create it with its directories.
 * They then open that absolute path directly, and the mode argument is ignored.
 */
package sqlite;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import io.CFile;

/**
 * 更改SQLite存储位置Context
 * 
 * @descrip
 *		SQLite数据库在默认情况下落在应用私有的databases目录中。
 *		本Context将数据库文件放到构造时指定的目录下，不存在时先创建文件及目录。
 *
 */
public class DatabasePathContext extends ContextWrapper {

	private String directory;
	
	/**
	 * 构造函数
	 * @param context
	 * @param path
	 */
	public DatabasePathContext(Context context, String path){
		super(context);
		directory = path;
	}

	/**
	 * 根据目录重新获取文件路径
	 * @param filePath
	 * @return 文件路径
	 */
	private String resolveDatabasePath(String filePath){
		CFile file = new CFile(directory, filePath);
		if(!file.exists()){
			file.createNewFileAndDirectory();
		}
		return file.getAbsolutePath();
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(resolveDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(resolveDatabasePath(name), factory, errorHandler);
	}
}
