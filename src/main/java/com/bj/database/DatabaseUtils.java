/*
 * Copies values between the reflected public fields of an object and SQLite rows, statements or
 * ContentValues. Four type codes are handled: 1 int, 2 long, 11 String and 21 Date. A Date travels
 * as epoch milliseconds and a null Date as SQL NULL. Any other code is skipped in all three
 * directions.
 */
package com.bj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

public class DatabaseUtils {
	
	// field types: 1 int, 2 long, 11 String, 21 Date stored as epoch millis
	public static void setObjectPropertyByCursor(Object object,Cursor cursor,List<FieldProperty> fields) throws IllegalAccessException{
		// Column i of the cursor feeds field i, so the cursor must select columns in the same
		// order as fields.
		for (int i = 0; i < fields.size(); i++) {
			FieldProperty fieldProperty= fields.get(i);
			if (fieldProperty.fieldType == 1) {
				fieldProperty.field.setInt(object, cursor.getInt(i));
			}else if (fieldProperty.fieldType == 2) {
				fieldProperty.field.setLong(object, cursor.getLong(i));
			}else if (fieldProperty.fieldType == 11) {
				fieldProperty.field.set(object, cursor.getString(i));
			}else if(fieldProperty.fieldType==21){
				if(cursor.isNull(i)){
					fieldProperty.field.set(object, null);
				}else{
					fieldProperty.field.set(object, new Date(cursor.getLong(i)));
				}
			}
		}
	}
	
	public static void setSQLiteStatementValuesByObject(Object object, SQLiteStatement statement,List<FieldProperty> fields) {
		for (int i = 0; i < fields.size(); i++) {
			FieldProperty fieldProperty=fields.get(i);
			if (fieldProperty.fieldType == 1) {
				try {
					// Statement parameters are 1-based, hence i + 1. When a field cannot be read,
					// the parameter gets NULL instead.
					statement.bindLong(i + 1, fieldProperty.field.getInt(object));
				} catch (IllegalAccessException e) {
					statement.bindNull(i + 1);
					e.printStackTrace();
				}
			} else if (fieldProperty.fieldType == 2) {
				try {
					statement.bindLong(i + 1, fieldProperty.field.getLong(object));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					statement.bindNull(i + 1);
				}
			} else if (fieldProperty.fieldType == 11) {
				try {
					Object val=fieldProperty.field.get(object);
					if(val==null){
						statement.bindNull(i + 1);
					}else{
						statement.bindString(i + 1,(String) val);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					statement.bindNull(i + 1);
				}
			}else if(fieldProperty.fieldType==21){
				try {
					Object val=fieldProperty.field.get(object);
					if(val==null){
						statement.bindNull(i + 1);
					}else{
						statement.bindLong(i + 1, ((Date) val).getTime());
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					statement.bindNull(i + 1);
				}
			}
		}
	}
	
	/**
	 * Values are keyed by column name, so order does not matter here. An int or long that cannot
	 * be read is left out, while a String or Date that cannot be read is stored as null.
	 */
	public static void setContentValuesByObject(Object object, ContentValues values,List<FieldProperty> fields) {
		for (int i = 0; i < fields.size(); i++) {
			FieldProperty fieldProperty=fields.get(i);
			if (fieldProperty.fieldType == 1) {
				try {
					values.put(fieldProperty.name,fieldProperty.field.getInt(object));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else if (fieldProperty.fieldType == 2) {
				try {
					values.put(fieldProperty.name, fieldProperty.field.getLong(object));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}else if (fieldProperty.fieldType == 11) {
				try {
					Object val=fieldProperty.field.get(object);
					if(val==null){
						values.putNull(fieldProperty.name);
					}else{
						values.put(fieldProperty.name, (String) val);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					values.putNull(fieldProperty.name);
				}
			}else if(fieldProperty.fieldType==21){
				try {
					Object val=fieldProperty.field.get(object);
					if(val==null){
						values.putNull(fieldProperty.name);
					}else{
						values.put(fieldProperty.name, ((Date) val).getTime());
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					values.putNull(fieldProperty.name);
				}
			}
		}
	}
	
	/**
	 * Field.set unboxes the Long, so a primary key of type long or Long fits. An access failure is
	 * only printed.
	 */
	public static void setId(Object object,TableProperty tableProperty, long id) {
		try {
			tableProperty.primaryKey.set(object,id );
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the field cannot be read, and callers then bind NULL as the id.
	 */
	public static Object getId(Object object,TableProperty tableProperty) {
		try {
			return tableProperty.primaryKey.get(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
