/*
 * Handles RC_RESCUE_MANAGER rows, the login records attached to a rescue company and a Weixin
 * user. queryManagerByWeixinId returns one row as a map through resultAdaptor. insertAreaManager
 * adds a login for the company and user held in an RcRescueCompanyPO, and queryManager collects
 * the open_id values of Weixin users linked to a login name.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.rrs.entity.RcRescueCompanyPO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcRescueManagerOper extends BaseBean {
	
	public static final String TABLENAME = "RC_RESCUE_MANAGER";

	public RcRescueManagerOper(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	@Override
	protected Object resultAdaptor()throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", getString("id"));
		map.put("login_name", getString("login_name"));
		map.put("password", getString("password"));
		map.put("rescue_company_code", getString("rescue_company_code"));
		return map;
	}
	
	public Map<String, String> queryManagerByWeixinId(String weixinUserId)
			throws CException {
		// The select list holds exactly the four columns resultAdaptor reads, so adding a key
		// there needs a matching column here.
		String sql = "select id,login_name,password,rescue_company_code from rc_rescue_manager where weixin_user_id="
				+ convert(weixinUserId);
		return (Map<String, String>) findOne(sql);
	}
	public int insertAreaManager(String loginName, String password, RcRescueCompanyPO rcRescueCompanyPO) throws CException {

		int result = 0;
		ConstructSQL sql = new ConstructInsertSQL();
		sql.setTableName("RC_RESCUE_MANAGER");
		sql.setColumn("LOGIN_NAME", loginName);
		sql.setColumn("PASSWORD", password);
		// Only the Weixin user id and the company code are read from the PO.
		sql.setColumn("WEIXIN_USER_ID", rcRescueCompanyPO.getWeixinUserId());
		sql.setColumn("RESCUE_COMPANY_CODE", rcRescueCompanyPO.getRescueCompanyCode());
		result = update(sql.getSQL());
		return result;
	}
	
	public List<String> queryManager(String loginName)
			throws CException {
		// The WHERE on b.LOGIN_NAME drops unmatched left-join rows, so only users with a manager
		// of that name are returned, one open_id string per row through resultQueryManager.
		String sql = "select a.open_id from rc_weixin_user a LEFT JOIN rc_rescue_manager b on a.ID=b.WEIXIN_USER_ID where b.LOGIN_NAME="
				+ convert(loginName);
		return findAll(sql,"resultQueryManager");
	}
	public String  resultQueryManager() throws SQLException{
		return getString("open_id");
	}

}
