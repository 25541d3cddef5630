/*
 * At servlet start-up, calls ConnectionPool.getInstance() for its effect and starts a
 * WeixinSignatureThread on a new thread. Any exception is logged and rethrown as a
 * ServletException carrying its message, so the container treats this servlet's initialisation as
 * failed.
 */
package com.dradatro.publicclass.base;

import com.dradatro.publicclass.database.ConnectionPool;
import com.dradatro.rrs.business.WeixinSignatureThread;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory.getLog(this.getClass().getName());
	
	public InitServlet() {
		super();
	}

	public void destroy() {
	}

	/**
	 * Initialization of the servlet.
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
		try {
			log.info("init servlet......");
			ConnectionPool.getInstance();
			
			WeixinSignatureThread signThread = new WeixinSignatureThread();
			new Thread(signThread).start();
			log.info("WeixinSignatureThread线程开启......");
		} catch (Exception ex) {
			log.error(ex);
			throw new ServletException(ex.getMessage());
		}
	}
}
