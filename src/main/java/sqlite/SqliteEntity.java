/*
 * Maps one object's annotated public fields to a row of a table named after its class, and reads
 * such a row back. Each public operation wraps its work in a task given to SqliteHandler.run and
 * hands the outcome out through a one-element array read after run returns. insert, update and
 * load first call createOrUpgradeTable, which parses the field annotations, creates the table or
 * adds missing columns, and stores the column list in a static cache keyed by table name that
 * SqliteManager.dropTable clears. Values are written as text and parsed back by
 * SqliteManager.setFieldValue.
 */
package sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import annotations.Annotation;
import annotations.DBAnnotation;
import annotations.DatabaseAnnotation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.DateUtil;
import utils.ReflectUtils;

/**
 * 对应DB的一个对象
 */
public class SqliteEntity {
	private Object entity;
	public String rowId;
	/**
	 * Fixed at construction; for a class app.model.Note this is app_model_Note.
	 */
	private String tableName;
	/**
	 * Shared by all instances; filled after a table is created or its columns synced, and cleared
	 * per table by SqliteManager.dropTable.
	 */
	private static Map<String, List<DBAnnotation>> annotationCache = new HashMap<>(100, 50f);

	/**
	 * 构造函数
	 * @param obj
	 */
	public SqliteEntity(Object obj)
	{
		this.entity = obj;
		this.tableName = SqliteManager.getTableName(entity.getClass());
	}

	public static Map<String, List<DBAnnotation>> getAnnotationCache() {
		return annotationCache;
	}

	/**
	 * 根据条件查找对应数据(如果有多条，以返回第一条为准)
	 * @param where where条件
	 * @param orderBy 排序方式
	 * @return 是否成功
	 */
	private boolean loadEntity(final String where, final String orderBy){

		// An anonymous task can only capture final locals, so the outcome travels back in this
		// array and is read once run returns.
		final Boolean[] success = new Boolean[1];
		SqliteHandler.run(new SqliteHandler.SqliteTask() {
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				try {
					//创建/更新表
					createOrUpgradeTable();

					//查找
					Cursor cursor = select(sqliteHandler, where, orderBy);

					if(!cursor.moveToFirst()){
						success[0] = false;
					}

					// getFields sees only public fields, inherited ones included.
					Field[] fields = entity.getClass().getFields();

					// The fresh instance supplies fallback values; its no-arg constructor must be
					// reachable, or the catch below reports false.
					Object defaults = entity.getClass().newInstance();

					// The row id comes from the _id column of the current row.
					setRowId(cursor.getString(cursor.getColumnIndex("_id")));

					for(Field field: fields)
					{
						field.setAccessible(true);
						int index = cursor.getColumnIndex(field.getName());
						// getColumnIndex gives -1 when the result has no such column.
						if(index > -1 && !cursor.isNull(index))
						{
							SqliteManager.setFieldValue(entity, field, cursor, index);
						}
						else
						{
							//没有该列或值为空则取新建对象的默认值
							Field defaultField = defaults.getClass().getField(field.getName());
							// Resetting to the fresh object's value keeps a field from holding an
							// older value when its column is absent or NULL.
							field.set(entity, defaultField.get(defaults));
						}
					}

					success[0] = true;
				} catch (Exception e) {
					// Any cursor or reflection failure ends up as false.
					success[0] = false;
				}
			}
		});
		return success[0];
	}

	
	/**
	 * 解析数据库注释
	 * @return
	 */
	private List<DBAnnotation> parseAnnotations()
	{
		// Each key of the annotation map is a column name, which insert and update also use as the
		// public field name.
		List<DBAnnotation> result = new ArrayList<DBAnnotation>(50);
		Annotation maps = ReflectUtils.findAnnotations(DatabaseAnnotation.IDatabaseAnnotation.class, entity.getClass(), false);
		if(maps.size() == 0) return result;
		
		DBAnnotation dbAnnotation;
		for(String column: maps.keySet())
		{
			dbAnnotation = new DBAnnotation((Annotation) maps.get(column));
			dbAnnotation.setColumn(column);
			
			//类型处理
			dbAnnotation.setType(dbAnnotation.get("type").toString());
			// maxLength and point must be integer strings, else NumberFormatException leaves this
			// method.
			dbAnnotation.setLength(Integer.parseInt(dbAnnotation.get("maxLength").toString()));
			dbAnnotation.setPoint(Integer.parseInt(dbAnnotation.get("point").toString()));
			dbAnnotation.setDefaultVal(dbAnnotation.get("defValue").toString());
			
			String type = "";
			// Only a positive length builds a sized type from type, length and point; an empty
			// result keeps the plain type.
			if(dbAnnotation.getLength() > 0)
				type = SqlTypes.toSqlType(dbAnnotation.getType(), dbAnnotation.getLength(), dbAnnotation.getPoint());
			
			if(!type.equals(""))
				dbAnnotation.setType(type);
			
			result.add(dbAnnotation);
		}
		return result;
	}

	/**
	 * 查找
	 * @param sqliteHandler 数据库服务对象
	 * @param where
	 * @param orderBy
	 * @return
	 */
	public Cursor select(SqliteHandler sqliteHandler, String where, String orderBy) {
		// where and orderBy go into the SQL text verbatim, so they must be valid fragments: where
		// name='a' with orderBy _id desc gives select * from app_model_Note where name='a' order
		// by _id desc. Empty or null parts are left out.
		StringBuilder builder = new StringBuilder("select * from " + tableName);
		if(!TextUtils.isEmpty(where))
		{
			builder.append(" where " + where);
		}
		if(!TextUtils.isEmpty(orderBy))
		{
			builder.append(" order by " + orderBy);
		}
		return sqliteHandler.select(builder.toString());
	}

	/**
	 * 设置RowId
	 * @param rowId
	 */
	public void setRowId(String rowId){
		this.rowId = rowId;
	}

	/**
	 * 加载数据
	 * @param where where条件
	 * @param orderBy 排序方式
	 * @return 是否成功
	 */
	public boolean load(String where, String orderBy)
	{
		return loadEntity(where, orderBy);
	}

	/**
	 * 获取RowId
	 * @return
	 */
	public String getRowId(){
		// Never returns null; an unset row id reads as an empty string.
		return rowId == null ? "" : rowId;
	}
	
	/**
	 * 根据where更新字段
	 * @param whereClause where条件
	 * @return
	 */
	public boolean update(final String whereClause)
	{
		final Boolean[] result = new Boolean[1];
		SqliteHandler.run(new SqliteHandler.SqliteTask() {
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				// Runs its own task from inside this one so the table and every annotated column
				// exist before values are written.
				List<DBAnnotation> dbAnnotations = createOrUpgradeTable();
				if(dbAnnotations == null){
					result[0] = false;
				}
				try {
					ContentValues values = new ContentValues();
					for(DBAnnotation item: dbAnnotations)
					{
						// The column name must match a public field name, or getField throws and
						// the update reports false.
						Object value = entity.getClass().getField(item.getColumn()).get(entity);
						if(value == null) continue;
						// Values are stored as text (a Date in DateUtil's date-time pattern), which
						// is why setFieldValue parses strings back; null fields are left out.
						values.put(item.getColumn(), value instanceof Date ? DateUtil.formatDate(DateUtil.dateTimePattern, (Date) value) : value.toString());
					}
					result[0] = sqliteHandler.update(tableName, values, whereClause);
				} catch (Exception e) {
					e.printStackTrace();
					result[0] = false;
				}
			}
		});
		return result[0];
	}
	
	/**
	 * 创建/更新表
	 * @return
	 */
	public List<DBAnnotation> createOrUpgradeTable(){
		// Holds a List, so an Object array is used and cast back on return.
		final Object[] result =new Object[1];
		SqliteHandler.run(new SqliteHandler.SqliteTask() {
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				try{
					//缓存
					if(annotationCache.containsKey(tableName)){
						result[0] = annotationCache.get(tableName);
					}
					// Annotations are parsed again on every call, whether or not the cache holds
					// this table.
					List<DBAnnotation> annotations = parseAnnotations();
					if(annotations.size() == 0){
						result[0] = annotations;
					}

					//不存在创建表
					if(!sqliteHandler.exsitTable(tableName))
					{
						List<String> items = new ArrayList<String>();
						// Each column definition is the column name followed directly by its type,
						// plus a DEFAULT clause when a default value is set.
						for(DBAnnotation a: annotations)
						{
							if(TextUtils.isEmpty(a.getDefaultVal()))
							{
								items.add(a.getColumn() + a.getType());
							}else
							{
								items.add(a.getColumn() + a.getType() + " DEFAULT " + a.getDefaultVal());
							}
							
						}
						boolean success = sqliteHandler.createTable(tableName, items.toArray(new String[items.size()]));
						if(success){
							// The cache is only updated when createTable reports success.
							annotationCache.put(tableName, annotations);
							result[0] = annotations;
						}
					}
					else
					{
						// An existing table only gains the columns it lacks; none are dropped or
						// retyped here.
						List<String> columns = sqliteHandler.getColumnsName(tableName);
						for(DBAnnotation a: annotations)
						{
							if(!columns.contains(a.getColumn()))
								sqliteHandler.addColumn(tableName, a.getColumn(), a.getType(), a.getDefaultVal());
						}
						annotationCache.put(tableName, annotations);
						result[0] = annotations;
					}
				}catch(Exception e){
					e.printStackTrace();
					// null tells insert and update that table preparation failed.
					result[0] = null;
				}
			}
		});
		return result[0] == null ? null : (List<DBAnnotation>)result[0];
	}

	/**
	 * 保存或更新
	 * @param where 根据where语句进行检索，有结果更新，否则新增
	 * @return
	 */
	public boolean saveOrUpdate(String where)
	{
		// The same where text both tests for a match and selects the rows to update; with no match
		// a new row is inserted and where is not used.
		if(exists(where))
		{
			return update(where);
		}else
		{
			return insert();
		}
	}
	
	/**
	 * 插入数据
	 * @return
	 */
	public boolean insert(){
		final Boolean[] result = new Boolean[1];
		SqliteHandler.run(new SqliteHandler.SqliteTask() {
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				List<DBAnnotation> dbAnnotations = createOrUpgradeTable();
				if(dbAnnotations == null){
					result[0] = false;
				}
				try {
					ContentValues values = new ContentValues();
					for(DBAnnotation item: dbAnnotations)
					{
						Object value = entity.getClass().getField(item.getColumn()).get(entity);
						if(value == null) continue;
						values.put(item.getColumn(), value instanceof Date ? DateUtil.formatDate(DateUtil.dateTimePattern, (Date) value) : value.toString());
					}
					// Only a positive id counts as success and becomes the row id, so id 42 is
					// stored as "42".
					long id = sqliteHandler.insertOutID(tableName, values);
					if(id > 0)
					{
						setRowId("" + id);
						result[0] = true;
					}else
						result[0] = false;
				} catch (Exception e) {
					e.printStackTrace();
					result[0] = false;
				}
			}
		});
		return result[0];
	}
	
	/**
	 * 通过Where语句是否有匹配结果
	 * @param whereClause where 语句
	 * @return 有则返回true
	 */
	public boolean exists(final String whereClause)
	{
		final boolean[] result = new boolean[1];
		SqliteHandler.run(new SqliteHandler.SqliteTask() {
			@Override
			public void execute(SqliteHandler sqliteHandler) {
				Cursor cursor = select(sqliteHandler, whereClause, null);
				// A null cursor and an empty result both count as no match.
				if(cursor == null || cursor.getCount() == 0)
				{
					result[0] = false;
				}else
				{
					result[0] = true;
				}
			}
		});
		return result[0];
	}
}
