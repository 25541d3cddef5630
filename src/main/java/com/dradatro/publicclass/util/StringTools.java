package com.dradatro.publicclass.util;

public class StringTools {

	/**
	 * @return true when s is null or holds only blanks
	 */
	public static boolean ValidateStr(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * A quoted SQL literal: backslashes and single quotes doubled; null gives NULL.
	 */
	public static String convertSqlStr(String s) {
		if (s == null) {
			return "NULL";
		}
		return "'" + escapeSql(s) + "'";
	}

	/**
	 * A quoted LIKE pattern matching values that contain s; % and _ in s match themselves.
	 */
	public static String convertLikeStr(String s) {
		String value = s == null ? "" : escapeSql(s).replace("%", "\\%").replace("_", "\\_");
		return "'%" + value + "%'";
	}

	private static String escapeSql(String s) {
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Escapes a value for HTML text and attributes; null gives "".
	 */
	public static String convertForHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes an error message for the error page.
	 */
	public static String convertForTextArea(String s) {
		return convertForHtml(s);
	}
}
