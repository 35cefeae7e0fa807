package com.bj.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table metadata built by TablePropertyUtils from the annotations of a bean class.
 */
public class TableProperty {
	public String tableName;
	public List<FieldProperty> fields = new ArrayList<FieldProperty>();
	public Map<String, FieldProperty> fieldMap = new HashMap<String, FieldProperty>();
	public List<FieldProperty> savefields = new ArrayList<FieldProperty>();
	public Field primaryKey;
	public String insertSql;
	public String updateSql;
	public String selectSql;
}
