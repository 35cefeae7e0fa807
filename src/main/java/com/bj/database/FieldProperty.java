package com.bj.database;

import java.lang.reflect.Field;

/**
 * Column metadata: column name, the bean field and its DatabaseField.fieldType code.
 */
public class FieldProperty {
	public String name;
	public Field field;
	public int fieldType;
}
