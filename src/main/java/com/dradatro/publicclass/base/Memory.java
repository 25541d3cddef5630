/*
 * Raw HashMap with typed getters for String keys. getString returns "" for a missing or null value
 * and casts anything else to String; getInt maps that "" to -1 and otherwise parses, so "12" gives
 * 12 and "abc" throws NumberFormatException.
 */
package com.dradatro.publicclass.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Memory extends HashMap {
	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		if (this.get(key) == null)
			return "";
		else
			return (String) this.get(key);
	}

	public int getInt(String key) {
		if (this.getString(key).equals(""))
			return -1;
		else
			return Integer.parseInt(this.getString(key));
	}

	public Object getObject(String key) {
		if (this.get(key) == null)
			return null;
		else
			return this.get(key);
	}
	
	public List getList(String key) {
		return (List) this.getObject(key);
	}
	
	public void print() {
		Iterator iter = this.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			System.out.println(name + "=" + this.get(name));
		}
	}
}
