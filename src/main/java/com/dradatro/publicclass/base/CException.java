/*
 * Checked exception whose getMessage returns its own field: "error" by default, the constructor
 * argument, or whatever setMsg last set.
 */
package com.dradatro.publicclass.base;

public class CException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private String message = null;
	public CException() {
		message = "error";
	}
	public String getMessage() {
		return message;
	}    
    public void setMsg(String msg) {
    	this.message = msg;
	}
    public CException(String ex) {
    	super(ex);
    	this.message = ex;
    }
}
