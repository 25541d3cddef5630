/*
 * Reads and writes RC_RESCUE_COMPANY rows, which tie a rescue company code to a Weixin user id.
 * Lookups by Weixin user id return a single-entry map holding either the company code or the
 * VEHICLE_ID from RC_RESCUE_VEHICLE for the same user. createPatch inserts a new row and
 * deleteModifyUser removes rows by user id. Each query that passes a method name to findOne or
 * findAll has a public method of that name below it, which builds one map from the current row.
 */
package com.dradatro.rrs.oper;

import com.dradatro.publicclass.base.BaseBean;
import com.dradatro.publicclass.base.CException;
import com.dradatro.publicclass.sql.ConstructInsertSQL;
import com.dradatro.publicclass.sql.ConstructSQL;
import com.dradatro.rrs.entity.RcRescueCompanyPO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcRescueCompanyOper extends BaseBean {

	public static final String TABLENAME = "RC_RESCUE_COMPANY";

	public RcRescueCompanyOper(Connection curConn) {
		super(curConn);
	}

	@Override
	protected String getTableName() {
		return TABLENAME;
	}

	@Override
	protected Object resultAdaptor() throws Exception {
		Map<String, String> entity = new HashMap<String, String>();
		// Keys are spelled exactly as written here; callers must match them, since the result
		// methods below use other keys, such as rescueCode, for the same column.
		entity.put("rescue_company_code", getString("RESCUE_COMPANY_CODE"));
		entity.put("vehicleId", getString("VEHICLE_ID"));
		return entity;
	}
	
	public Map<String, String> queryModifyIdentity(String weixinUserId)
			throws CException {
		String sql = "select a.RESCUE_COMPANY_CODE from RC_RESCUE_COMPANY a where a.WEIXIN_USER_ID="
				+ convert(weixinUserId);
		// findOne is given the name of resultQueryModifyIdentity, so the map holds only
		// rescueCode, not the two keys resultAdaptor sets.
		return (Map<String, String>) findOne(sql,
				"resultQueryModifyIdentity");
	}

	public Map<String, String> resultQueryModifyIdentity()
			throws SQLException {

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("rescueCode", getString("RESCUE_COMPANY_CODE"));//救援公司代码
		return dataMap;
	}
	
	//查询某个用户的车辆ID
	public Map<String, String> queryVehicleModifyIdentity(String weixinUserId)
			throws CException {
		// Reads RC_RESCUE_VEHICLE, not this class's table, so a user with only a vehicle row still
		// yields a map here.
		String sql = "select b.VEHICLE_ID from RC_RESCUE_VEHICLE b where b.WEIXIN_USER_ID="
				+ convert(weixinUserId);
		return (Map<String, String>) findOne(sql,
				"resultQueryVehicleModifyIdentity");
	}

	public Map<String, String> resultQueryVehicleModifyIdentity()
			throws SQLException {

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("VEHICLE_ID", getString("VEHICLE_ID"));//救援车辆id
		return dataMap;
	}
	
	public int createPatch(RcRescueCompanyPO rcRescueCompanyPO)throws CException {
		int iResult = 0;
		ConstructSQL constructorSql = new ConstructInsertSQL();
		constructorSql.setTableName(TABLENAME);
		constructorSql.setColumn("RESCUE_COMPANY_CODE", rcRescueCompanyPO.getRescueCompanyCode());
		constructorSql.setColumn("WEIXIN_USER_ID",rcRescueCompanyPO.getWeixinUserId());
		constructorSql.setColumn("COMPANYNAME", rcRescueCompanyPO.getCompanyName());
		constructorSql.setColumn("DISPATCH_MODE",rcRescueCompanyPO.getDispatchMode());
	
		// Every new company row starts with ACCEPT_FLAG 0 and CREATE_TIME set to the current time;
		// the returned count comes straight from update.
		constructorSql.setColumn("ACCEPT_FLAG",0);
		constructorSql.setColumnTimestamp("CREATE_TIME",new Date());
		iResult = this.update(constructorSql.getSQL());
		return iResult;
	}
	
	//删除信息
	public boolean deleteModifyUser(String weixinUserId)
			throws CException {
		String sql = "delete from RC_RESCUE_COMPANY where WEIXIN_USER_ID="
				+convert(weixinUserId);
		return deleteOne(sql);
	}
	
	//查询出对应的修理厂的信息（名称与救援公司代码）
	public List<Map<String, String>> queryPrivinceCitySupplierName(String rescueCode)  throws CException {
		 // Returns one map per matching company, keyed rescueCode and companyName; a code in
		 // rescueCode with no row produces no entry.
		 String sql="SELECT RESCUE_COMPANY_CODE,COMPANYNAME from RC_RESCUE_COMPANY WHERE RESCUE_COMPANY_CODE IN "
				 +convertList(rescueCode);
		return findAll(sql,"resultFindPrivinceCitySupplierName");
	}
	 public Map<String,String> resultFindPrivinceCitySupplierName() throws SQLException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("rescueCode",getString("RESCUE_COMPANY_CODE"));
		map.put("companyName",getString("COMPANYNAME"));
		return map;
	}
	
}
