/*
 * Joins the pairs gathered by ConstructSQL into one INSERT; names and literals pair by index, and
 * only the first pair gets no comma.
 */
package com.dradatro.publicclass.sql;

public class ConstructInsertSQL extends ConstructSQL {

	public String getSQL() {
		StringBuilder names = new StringBuilder();
		StringBuilder literals = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			String sep = i == 0 ? "" : ",";
			names.append(sep).append(columns.get(i));
			literals.append(sep).append(values.get(i));
		}
		return "INSERT INTO " + tableName + " (" + names + ") VALUES (" + literals + ")";
	}
}
