/*
 * Reads and removes table data by class rather than by object. getTableName gives the same
 * class-derived names SqliteEntity uses; query, delete and dropTable each run one task through
 * SqliteHandler.run with the handler passed at construction and return the outcome through a
 * one-element array. query builds the same statement as SqliteEntity.select, creates one instance
 * per row and fills matching public fields through setFieldValue, the conversion SqliteEntity.load
 * also uses.
 */
package sqlite;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import core.model.SqliteMappable;
import utils.DateUtil;

/**
 * Sqlite 管理
 * 
 */
public class SqliteManager {

	/**
	 * Created on the first getInstance call with a null handler, which is passed on to
	 * SqliteHandler.run.
	 */
	private static SqliteManager instance;
	private SqliteHandler handler;
	
	public SqliteManager(SqliteHandler handler)
	{
		this.handler = handler;
	}
	
	
	/**
	 * 获取表名称
	 * @param clazz 表对应类
	 * @return
	 */
	public static String getTableName(Class clazz)
	{
		// Dots become underscores: app.model.Note maps to table app_model_Note.
		return clazz.getName().replace(".", "_");
	}
	
	/**
	 * 取得实例
	 * @return 当前服务管理
	 */
	public static SqliteManager getInstance()
	{
		if(instance == null)
			instance = new SqliteManager(null);
		return instance;
	}
	
	/**
	 * 设置相关对象的字段值
	 * @param obj
	 * @param field
	 * @param cursor
	 * @param index
	 * @throws IllegalAccessException
	 */
	public static void setFieldValue(Object obj, Field field, Cursor cursor, int index) throws IllegalAccessException
	{
		Object setValue = null;
		// The branch is chosen by the field's declared type, primitive and boxed alike; callers
		// check that the column is not NULL first.
		if(String.class.isAssignableFrom(field.getType()))
		{
			setValue = cursor.getString(index);
		}else if(int.class.isAssignableFrom(field.getType()) || Integer.class.isAssignableFrom(field.getType()))
		{
			setValue = cursor.getInt(index);
		}else if(boolean.class.isAssignableFrom(field.getType()) || Boolean.class.isAssignableFrom(field.getType()))
		{
			// Booleans are stored as the text true or false, and parseBoolean maps true in any
			// letter case to true and everything else to false.
			setValue = Boolean.parseBoolean(cursor.getString(index));
		}else if(UUID.class.isAssignableFrom(field.getType()))
		{
			// A malformed UUID string throws IllegalArgumentException out of this method.
			setValue = UUID.fromString(cursor.getString(index));
		}else if(Date.class.isAssignableFrom(field.getType()))
		{
			setValue = DateUtil.parseFlexible(cursor.getString(index));
		}else if(byte.class.isAssignableFrom(field.getType()) || Byte.class.isAssignableFrom(field.getType()))
		{
			setValue = Byte.parseByte(cursor.getString(index));
		}else if(long.class.isAssignableFrom(field.getType()) || Long.class.isAssignableFrom(field.getType()))
		{
			setValue = cursor.getLong(index);
		}else if(float.class.isAssignableFrom(field.getType()) || Float.class.isAssignableFrom(field.getType()))
		{
			setValue = cursor.getFloat(index);
		}else if(double.class.isAssignableFrom(field.getType()) || Double.class.isAssignableFrom(field.getType()))
		{
			setValue = cursor.getDouble(index);
		}else
		{
			//不支持的类型不赋值
			return;
		}
		
		//到这为止就赋值了啦
		field.set(obj, setValue);
	}
	
	/**
	 * 基于某个对象的查询方法
	 * @param clazz 类型
	 * @param where 检索条件
	 * @param orderBy 排序方式
	 * @param <T> 泛型对象类型
	 * @return
	 */
	public <T> List<T> query(final Class<T> clazz, final String where, final String orderBy)
	{
		// The empty list is published before any work, so a missing table, no rows or an exception
		// yields an empty list, or the rows read before the failure.
		final Object[] results = new Object[1];
		SqliteHandler.run(handler, new SqliteHandler.SqliteTask() {
			
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				List<T> listResult = new ArrayList<T>();
				results[0] = listResult;
				try {
					String tableName = getTableName(clazz);
					
					//没表处理
					if(!sqliteHandler.exsitTable(tableName))
					{
						Log.i("sqlite", tableName + " table no exist");
						return;
					}
					
					StringBuilder builder = new StringBuilder("select * from " + tableName);
					if(!TextUtils.isEmpty(where))
					{
						builder.append(" where " + where);
					}
					if(!TextUtils.isEmpty(orderBy))
					{
						builder.append(" order by " + orderBy);
					}
					Cursor cursor = sqliteHandler.select(builder.toString());
					if(cursor == null || cursor.getCount() == 0) return;
					
					Field[] fields = clazz.getFields();
					
					cursor.moveToFirst(); //移动到头部
					while(!cursor.isAfterLast())
					{
						//赋值啦
						T instance = clazz.newInstance();
						// Only SqliteMappable instances receive the _id value; other classes carry
						// no row id.
						if(instance instanceof SqliteMappable)
						{
							SqliteMappable mappable = (SqliteMappable)instance;
							mappable.getSqliteMapping().setRowId(cursor.getString(cursor.getColumnIndex("_id")));
						}
						for(Field field: fields)
						{
							field.setAccessible(true);
							int index = cursor.getColumnIndex(field.getName());
							// Absent or NULL columns keep the value the no-arg constructor set.
							if(index > -1 && !cursor.isNull(index))
							{
								setFieldValue(instance, field, cursor, index);
							}
						}
						
						listResult.add(instance);
						
						//下一个
						cursor.moveToNext();
					}
					
					//顺利返回
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs on every exit, the early returns included, closing the handler the task
					// received.
					if(sqliteHandler != null)
						sqliteHandler.close();
				}
			}
		});
		
		return (List<T>)results[0];
	}
	
	/**
	 * 删除表记录
	 * @param clazz 类
	 * @param whereClause where语句
	 * @return
	 */
	public boolean delete(final Class clazz, final String whereClause)
	{
		final Boolean[] result = new Boolean[1];
		SqliteHandler.run(handler, new SqliteHandler.SqliteTask() {
			
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				//数据表名
				String tableName= getTableName(clazz);				

				// whereClause is handed to the handler unchanged, and the annotation cache is left
				// as is.
				result[0] = sqliteHandler.delete(tableName, whereClause);
			}
		});
		return result[0];
	}
	
	/**
	 * 删除表
	 * @param clazz 类
	 * @return
	 */
	public boolean dropTable(final Class clazz)
	{
		final Boolean[] result = new Boolean[1];
		SqliteHandler.run(handler, new SqliteHandler.SqliteTask() {
			
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				//数据表名
				String tableName= getTableName(clazz);
				
				// The cached column list is removed only when the drop succeeds, so none stays
				// cached for a table that no longer exists.
				if(sqliteHandler.dropTable(tableName))
				{
					SqliteEntity.getAnnotationCache().remove(tableName);
					result[0] = true;
				}else{
					result[0] = false;
				}
			}
		});
		return result[0];
	}
}
