/*
 * Runs reflection-based create, read, update and delete operations on a SQLiteDatabase. Each call
 * looks up the cached TableProperty for a class, which holds the table name, the ordered field
 * list and prebuilt SQL. It then hands row-to-object or object-to-parameter mapping to
 * DatabaseUtils. Mapped classes need a no-argument constructor that newInstance can reach, and any
 * where text is appended verbatim after WHERE.
 */
package com.bj.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class DAOUtils {
	public static long findCount(SQLiteDatabase database,Class tablename){
		return findCountBySql(database, "SELECT count(1) FROM "+TablePropertyUtils.getTableProperty(tablename).tableName);
	}

	/**
	 * Reads the first column of the first row only, and returns 0 when the query yields no rows.
	 */
	public static long findCountBySql(SQLiteDatabase database,String sql){
		long count=0l;
		Cursor cursor =database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count= cursor.getLong(0);
			break;
		}
		cursor.close();
		return count;
	}

	/**
	 * Cursor columns are read by position, so this works only with SQL whose column order matches
	 * tableProperty.fields, as selectSql does. A row whose instance cannot be created is skipped.
	 */
	private static<T> List<T> findListBySql(SQLiteDatabase database,Class<T> classType,TableProperty tableProperty,String sql){
		Cursor cursor =database.rawQuery(sql, null);
		List<FieldProperty> list=tableProperty.fields;
		List<T> list_r=new ArrayList<T>();
		T t=null;
		while(cursor.moveToNext()){
			try {
				t=classType.newInstance();
				DatabaseUtils.setObjectPropertyByCursor(t, cursor, list);
				list_r.add(t);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list_r;
	}
	
	public static <T> List<T> findList(SQLiteDatabase database,Class<T> classType){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(classType);
		return findListBySql(database, classType, tableProperty, tableProperty.selectSql);
	}

	public static <T> List<T> findListByWhere(SQLiteDatabase database,Class<T> classType,String where){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(classType);
		return findListBySql(database, classType, tableProperty, tableProperty.selectSql+" WHERE "+where);
	}
	
	public static <T> T findById(SQLiteDatabase database,Class<T> classType,Object id){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(classType);
		// The id is bound as text through selectionArgs.
		return findBySql(database, classType,tableProperty, tableProperty.selectSql+" WHERE "+tableProperty.primaryKey.getName()+" = ?", new String[]{String.valueOf(id)});
	}
	
	public static <T> T findByWhere(SQLiteDatabase database,Class<T> classType,String where){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(classType);
		return findBySql(database, classType,tableProperty, tableProperty.selectSql+" WHERE "+where);
	}
	
	
	private static <T> T findBySql(SQLiteDatabase database,Class<T> classType,TableProperty tableProperty,String sql){
		return findBySql(database, classType, tableProperty, sql, null);
	}

	/**
	 * Every row builds a fresh object that replaces the previous one, so the last row wins, and
	 * null comes back when nothing matches.
	 */
	private static <T> T findBySql(SQLiteDatabase database,Class<T> classType,TableProperty tableProperty,String sql,String[] selectionArgs){
		Cursor cursor =database.rawQuery(sql, selectionArgs);
		List<FieldProperty> list=tableProperty.fields;
		T t=null;
		while(cursor.moveToNext()){
			try {
				t=classType.newInstance();
				DatabaseUtils.setObjectPropertyByCursor(t, cursor, list);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return t;
	}

	public static long save(SQLiteDatabase database,Object object){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(object.getClass());
		// insertSql lists only savefields, so the primary key is left for SQLite to assign.
		SQLiteStatement statement=database.compileStatement(tableProperty.insertSql);
		DatabaseUtils.setSQLiteStatementValuesByObject(object, statement, tableProperty.savefields);
		long row=statement.executeInsert();
		statement.close();
		// The new row ID is read back and written into the object's primary-key field, which must
		// accept a long.
		Cursor cursor = database.rawQuery("SELECT LAST_INSERT_ROWID() ", null);
		if (cursor.moveToFirst()) {
			DatabaseUtils.setId(object, tableProperty, cursor.getLong(0));
		}
		cursor.close();
		// Returns the value from executeInsert, which is the new row ID or -1 when the insert
		// fails.
		return row;
	}

	public static long update(SQLiteDatabase database,Object object){
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(object.getClass());
		SQLiteStatement statement=database.compileStatement(tableProperty.updateSql+" WHERE "+tableProperty.primaryKey.getName()+" = ?");
		DatabaseUtils.setSQLiteStatementValuesByObject(object, statement, tableProperty.savefields);
		// Parameters 1 to n hold the savefields, so the id goes at n + 1 to fill the trailing
		// "WHERE key = ?". With three savefields, for example, it binds at 4.
		bindId(statement, tableProperty.savefields.size() + 1, DatabaseUtils.getId(object, tableProperty));
		long row=statement.executeUpdateDelete();
		statement.close();
		return row;
	}
	
	/**
	 * Returns the number of rows the statement changed.
	 */
	public static long deleteSql(SQLiteDatabase database,String sql){
		SQLiteStatement statement=database.compileStatement(sql);
		long row=statement.executeUpdateDelete();
		statement.close();
		return row;
	}
	
	public static long deleteAll(SQLiteDatabase database,Class tablename){
		return deleteSql(database,"DELETE FROM "+TablePropertyUtils.getTableProperty(tablename).tableName);
	}
	
	public static long delete(SQLiteDatabase database,Class tablename,Object id) {
		TableProperty tableProperty=TablePropertyUtils.getTableProperty(tablename);
		SQLiteStatement statement=database.compileStatement("DELETE FROM "+tableProperty.tableName+" WHERE "+tableProperty.primaryKey.getName()+" = ?");
		bindId(statement, 1, id);
		long row=statement.executeUpdateDelete();
		statement.close();
		return row;
	}

	/**
	 * Number ids bind as long, so 2.9 becomes 2. Any other type binds as its toString text, and
	 * null binds as SQL NULL.
	 */
	private static void bindId(SQLiteStatement statement, int index, Object id) {
		if (id == null) {
			statement.bindNull(index);
		} else if (id instanceof Number) {
			statement.bindLong(index, ((Number) id).longValue());
		} else {
			statement.bindString(index, id.toString());
		}
	}

}
