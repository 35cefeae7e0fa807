/*
 * Builds and caches the SQL metadata for each annotated class. The first request scans the public
 * fields, and every field carrying DatabaseField becomes a FieldProperty in fields and in
 * fieldMap, keyed by column name. Every such field joins the select column list. Only fields that
 * are not primary keys join the insert and update lists and savefields. For fields id (key), name
 * and age on table t, the results are " SELECT id,name,age FROM t", " INSERT INTO t (name,age)
 * VALUES (?,?) " and " UPDATE t SET name = ? ,age = ? ".
 */
package com.bj.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TablePropertyUtils {
	private final static String TAG = "TablePropertyUtils";
	/**
	 * Filled once per class on first request and never cleared.
	 */
	private static Map<Class, TableProperty> tablePropertys=new HashMap<Class,TableProperty>();
	
	private static String getTableName(Class classType) {
		// The class must carry DatabaseTable, among any other annotations. Without it this throws
		// a NullPointerException.
		return ((DatabaseTable) classType.getAnnotation(DatabaseTable.class)).name();
	}
	
	public static TableProperty getTableProperty(Class classType){
		TableProperty tableProperty = tablePropertys.get(classType);
		if (tableProperty == null) {
			tableProperty = new TableProperty();
			tableProperty.tableName=getTableName(classType);
			StringBuffer selectColumns=new StringBuffer(),insertColumns=new StringBuffer(),insertValues=new StringBuffer(),updateColumns=new StringBuffer();
			Field[] fields=classType.getFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				try {
					DatabaseField db = field.getAnnotation(DatabaseField.class);
					if (db != null) {
						FieldProperty fieldProperty=new FieldProperty();
						fieldProperty.name=db.name();
						fieldProperty.field=field;
						fieldProperty.fieldType=db.fieldType();
						tableProperty.fields.add(fieldProperty);
						tableProperty.fieldMap.put(fieldProperty.name, fieldProperty);

						// selectColumns and fields are built in the same loop, so cursor index i
						// always matches field i.
						if(selectColumns.length()==0){
							selectColumns.append(fieldProperty.name);
						}else {
							selectColumns.append( "," + fieldProperty.name);
						}

						// When several fields are marked as primary key, the last one scanned is
						// kept.
						if(db.primaryKey()){
							tableProperty.primaryKey=field;
							continue;
						}
						if(insertColumns.length()==0){
							insertColumns.append(fieldProperty.name);
							insertValues.append("?");
							updateColumns.append(fieldProperty.name + " = ? ");
						}else {
							insertColumns.append("," + fieldProperty.name);
							insertValues.append(",?");
							updateColumns.append("," + fieldProperty.name + " = ? ");
						}

						tableProperty.savefields.add(fieldProperty);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			tableProperty.insertSql = " INSERT INTO "+tableProperty.tableName+" (" + insertColumns.toString() + ") VALUES ("+insertValues.toString()+") ";
			tableProperty.updateSql = " UPDATE "+tableProperty.tableName+" SET " + updateColumns.toString();
			tableProperty.selectSql = " SELECT " + selectColumns.toString() + " FROM " + tableProperty.tableName;
			
			Log.d(TAG, tableProperty.insertSql);
			Log.d(TAG, tableProperty.updateSql);
			Log.d(TAG, tableProperty.selectSql);
			
			tablePropertys.put(classType, tableProperty);
		}
		return tableProperty;
	}
	
}
