/*
 * Gathers a table name, an optional condition and column/literal pairs, which subclasses read from
 * these protected fields when getSQL prints the statement. Every setColumn call must come before
 * getSQL, because the text is built only there.
 */
package com.dradatro.publicclass.sql;

import com.dradatro.publicclass.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the text of an INSERT or UPDATE statement for BaseBean.update. Values become SQL
 * literals: strings quoted through StringTools.convertSqlStr, dates as timestamp literals.
 */
public abstract class ConstructSQL {
	protected String tableName;
	protected String condition;
	/**
	 * columns and values are parallel lists filled only through add, so index i of one always
	 * belongs to index i of the other; setting a name twice adds it twice.
	 */
	protected List<String> columns = new ArrayList<String>();
	protected List<String> values = new ArrayList<String>();

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setColumn(String name, String value) {
		add(name, StringTools.convertSqlStr(value));
	}

	/**
	 * Numbers go in unquoted, so 2.5 becomes the literal 2.5.
	 */
	public void setColumn(String name, int value) {
		add(name, String.valueOf(value));
	}

	public void setColumn(String name, double value) {
		add(name, String.valueOf(value));
	}

	/**
	 * A null date gives bare NULL; any other date is formatted in the JVM's default time zone,
	 * then quoted.
	 */
	public void setColumnTimestamp(String name, Date value) {
		add(name, value == null ? "NULL"
				: StringTools.convertSqlStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value)));
	}

	private void add(String name, String literal) {
		columns.add(name);
		values.add(literal);
	}

	public abstract String getSQL();
}
