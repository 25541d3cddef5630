package com.dradatro.publicclass.sql;

public class ConstructUpdateSQL extends ConstructSQL {

	/**
	 * Without a condition every row of the table is updated.
	 */
	public String getSQL() {
		StringBuilder sql = new StringBuilder("UPDATE ").append(tableName).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ",").append(columns.get(i)).append("=").append(values.get(i));
		}
		if (condition != null && condition.trim().length() > 0) {
			sql.append(" WHERE ").append(condition);
		}
		return sql.toString();
	}
}
