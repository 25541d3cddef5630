/*
 * Front-controller servlet: each request's servlet path is turned into a class name under a
 * package, that class is instantiated as a BaseAction and its service method is run. If the action
 * reports isNext, the request is forwarded to the wait page when isTransition is set, otherwise to
 * the action's next page. Failures of any kind are logged, wrapped in red HTML as the failureMsg
 * request attribute and forwarded to the error page. The package, pages and URL suffix are read
 * once in init.
 */
package com.dradatro.publicclass.base;

import com.dradatro.publicclass.util.StringTools;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestHandle extends HttpServlet {
	private static final long serialVersionUID = -1243187676403055994L;
	private final Log log = LogFactory.getLog(this.getClass().getName());
	private ServletConfig servletConfig = null;

	private static String default_actionName = "BaseAction";

	private static String default_action_url = ".do";

	private static String default_per_package = "com.dradatro.rrs.action";

	private static String default_error_page = "exception.jsp";

	private static String default_wait_page = "wait.jsp";

	/**
	 * Static, so every instance shares the package that the latest init set.
	 */
	private static String per_package = null;

	private String error_Page = "";

	private String wait_Page = "";

	private String actionName = "";

	private String action_url = "";

	public RequestHandle() {
	}

	/**
	 * Each setting comes from getInitPara; where StringTools.ValidateStr is true for the result,
	 * the default above applies instead.
	 */
	public void init() {
		log.info("");
		servletConfig = getServletConfig();
		per_package = getInitPara("perpackage");
		error_Page = getInitPara("errorPage");
		wait_Page = getInitPara("waitPage");
		actionName = getInitPara("actionName");
		action_url = getInitPara("actionUrl");
		if (StringTools.ValidateStr(per_package)) {
			per_package = default_per_package;
		}
		if (StringTools.ValidateStr(error_Page)) {
			error_Page = default_error_page;
		}
		if (StringTools.ValidateStr(wait_Page)) {
			wait_Page = default_wait_page;
		}
		if (StringTools.ValidateStr(action_url)) {
			action_url = default_action_url;
		}
		if (StringTools.ValidateStr(actionName)) {
			actionName = default_actionName;
		}
	}

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		String pathinfo = "";
		try {
			// The application's real path is stored in VAR by the first request that finds it
			// blank.
			if (VAR.getRealpath().trim().length() < 1) {
				VAR.setRealpath(this.getServletContext().getRealPath(""));
			}
			pathinfo = this.getPathinfo(req.getServletPath());
			Class cl = null;
			BaseAction action = null;
			// The named class needs a public no-argument constructor and must extend BaseAction; a
			// wrong type throws ClassCastException, which the general handler reports.
			cl = Class.forName(pathinfo);
			action = (BaseAction) cl.newInstance();
			action.service(req, res);
			if (action.isNext()) {
				if (action.isTransition()) {
					this.callpage(wait_Page, req, res);
				} else {
					this.callpage(action.getNextPage(), req, res);
				}
			}
		} catch (ClassNotFoundException ex) {
			String em = "ClassNotFoundException    " + pathinfo;
			em = "<p align='center'><font color='#ff0000'>"
					+ StringTools.convertForTextArea(em) + "</font>";
			log.error(em);
			req.setAttribute("failureMsg", em);
			this.callpage(error_Page, req, res);
		} catch (Exception ex) {
			String em = ex.getMessage();
			log.error("", ex);
			log.error("pathinfo=" + pathinfo);
			if (em == null)
				em = "";
			// Messages that start with "page:", as callpage produces, keep their HTML and are
			// left-aligned; all others go through convertForTextArea and are centred.
			if (em.indexOf("page:") != 0) {
				em = "<p align='center'><font color='#ff0000'>"
						+ StringTools.convertForTextArea(em) + "</font>";
			} else {
				em = "<p align='left'><font color='#ff0000'>" + em + "</font>";
			}
			req.setAttribute("failureMsg", em);
			this.callpage(error_Page, req, res);
		}
	}

	/**
	 * "com.dradatro.rrs.action" with "/user/Login.do" gives "com.dradatro.rrs.action.user.Login". A path
	 * without action_url makes substring throw, which service handles as a general error.
	 */
	private String getPathinfo(String path) {
		if (path == null) {
			path = "";
		}
		String pathinfo = per_package + path;
		pathinfo = pathinfo.replace('/', '.');
		pathinfo = pathinfo.substring(0, pathinfo.lastIndexOf(action_url));
		return pathinfo;
	}

	/**
	 * A forwarding failure becomes a ServletException whose message starts with "page: ", which
	 * service recognises.
	 */
	private void callpage(String page, HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException {
		try {
			this.getServletContext().getRequestDispatcher(page).forward(req,
					res);
		} catch (Exception ex) {
			log.error("", ex);
			throw new ServletException("page: " + page + "  compile error <br>"
					+ ex.getMessage());
		}
	}

	/**
	 * The servlet's own init parameter wins; only when StringTools.ValidateStr is true for it is
	 * Config consulted under the same name.
	 */
	private String getInitPara(String name) {
		String temp = servletConfig.getInitParameter(name);
		if (StringTools.ValidateStr(temp)) {
			temp = Config.get(name);
		}
		return temp;
	}
}
